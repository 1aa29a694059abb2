/*
 * Runs iText_Tools.overlay once on three fixed absolute paths with isOver false and pages "1",
 * "3", "5"; any exception is printed with its stack trace and main still returns normally.
 */
package com.renmezo.plugins.pdf_pro;

public class Tester
{
    public static void main(String args[])
    {
        System.out.println("pdf_pro Tester");
        iText_Tools it = new iText_Tools();

        // The same page list as the overlay sample in ScriptObject.getSample.
        String [] pages = new String[3];
        pages[0] = "1";
        pages[1] = "3";
        pages[2] = "5";

        try
        {
            it.overlay("E:/ExampleCo/Projects/PDFPro/iPhone_App_Install_Guide.pdf",
                                 "E:/ExampleCo/Projects/PDFPro/Briefpapier.pdf",
                                 "E:/ExampleCo/Projects/PDFPro/mergedPDF.pdf", false, pages);
        }
        catch (Exception e)
        {
            System.out.println("Exception PDF: ");
            e.printStackTrace();
        }
    }
}
