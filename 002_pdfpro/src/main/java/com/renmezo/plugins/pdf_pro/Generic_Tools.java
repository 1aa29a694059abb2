/*
 * Derives output PDF paths by replacing the last four characters, so "a.pdf" with suffix "c" gives
 * "a-c.pdf".
 */
package com.renmezo.plugins.pdf_pro;

public abstract class Generic_Tools
{
    protected String getNewFileName(String inputFile, String suffix)
    {
        return inputFile.substring(0, inputFile.length() - 4) + "-" + suffix + ".pdf";
    }
}
