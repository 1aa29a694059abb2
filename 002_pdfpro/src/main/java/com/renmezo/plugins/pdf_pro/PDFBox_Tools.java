/*
 * Merges PDFs with PDFBox's PDFMergerUtility, adding each input as a source in array order and
 * writing to a path built from the first input with suffix "m".
 */
package com.renmezo.plugins.pdf_pro;

import java.io.File;
import java.io.IOException;

import multivalent.ParseException;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.util.PDFMergerUtility;

public class PDFBox_Tools extends Generic_Tools
{
    public String merge(String[] inputFiles) throws COSVisitorException, IOException, ParseException, IllegalArgumentException, IllegalAccessException
    {
         PDFMergerUtility ut = new PDFMergerUtility();

         for (int i = 0; i < inputFiles.length; i++)
         {
             ut.addSource(new File(inputFiles[i]));
         }
         // For ["a.pdf", "b.pdf"] the output is "a-m.pdf"; an empty array adds no sources and then
         // throws ArrayIndexOutOfBoundsException here.
         String mergedFileName = getNewFileName(inputFiles[0], "m");
         ut.setDestinationFileName(mergedFileName);
         ut.mergeDocuments();

         return mergedFileName;
    }
}
