/*
 * Runs compress, merge, page deletion and handout imposition through Multivalent tool classes.
 * Each public method builds a fresh tool object and stores it in the matching field. It then sets
 * private fields by exact name through reflection, and for deletion it also calls a private
 * method. The returned path comes from the input (the first input, for merge) via getNewFileName
 * with a suffix for each operation. Where a PDFReader is opened, it reaches the tool through its
 * pdfr_ field and is closed in a finally block, whether writing succeeds or throws.
 */
package com.renmezo.plugins.pdf_pro;

import com.pt.io.FileList;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import multivalent.ParseException;
import multivalent.std.adaptor.pdf.COS;
import multivalent.std.adaptor.pdf.PDFReader;

import tool.pdf.Compress;
import tool.pdf.Impose;
import tool.pdf.Merge;
import tool.pdf.Split;

public class Multivalent_Tools extends Generic_Tools
{
    /**
     * Each field holds the tool built by the latest call of its method; the next call replaces it.
     */
    private Compress iComp;
    private Merge iMerge;
    private Split iSplit;
    private Impose iImpose;

    public String compress(String inputFile) throws IOException, ParseException, IllegalAccessException
    {
        // The same reader goes to the constructor and is also written into pdfr_ below; the
        // finally block closes it after writeFile.
        PDFReader pdr = new PDFReader(new File(inputFile));

        iComp = new Compress(pdr);
        // getDeclaredFields lists only fields declared in Compress itself, private ones included;
        // a name that isn't present is never matched, so nothing is set for it.
        Field [] fields = Compress.class.getDeclaredFields();

        for (int i = 0; i < fields.length; i++)
        {
            // Each branch sets a different field, so loop order doesn't matter; fjpeg_ and fforce_
            // get true, while falt_, fstruct_, fwebcap_ and fpagepiece_ get false, each unboxed by
            // Field.set if the field is a primitive boolean.
            if ("pdfr_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iComp, pdr);
            }
            else if ("fjpeg_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iComp, true);
            }
            else if ("falt_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iComp, false);
            }
            else if ("fstruct_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iComp, false);
            }
            else if ("fwebcap_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iComp, false);
            }
            else if ("fpagepiece_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iComp, false);
            }
            else if ("fforce_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iComp, true);
            }
        }

        // For "C:/docs/report.pdf" this gives "C:/docs/report-c.pdf".
        String compressedFile = getNewFileName(inputFile, "c");
        try
        {
            // If writeFile throws, the reader is still closed and the exception reaches the
            // caller.
            iComp.writeFile(new File(compressedFile));
        }
        finally
        {
            pdr.close();
        }

        return compressedFile;
    }

    public String merge(String [] inputFiles) throws IOException, ParseException, IllegalArgumentException, IllegalAccessException
    {
         // No PDFReader is opened for merging; only fsamedoc_ is set to true first.
         iMerge = new Merge();

         Field [] fields = Merge.class.getDeclaredFields();
         for (int i = 0; i < fields.length; i++)
         {
             if ("fsamedoc_".equals(fields[i].getName()))
             {
                 Field f = fields[i];
                 f.setAccessible(true);
                 f.set(iMerge, true);
             }
         }

         // The output is named after the first entry, so inputFiles needs at least one element;
         // ["a.pdf", "b.pdf"] yields "a-m.pdf".
         FileList fl = new FileList(inputFiles, COS.FILTER);
         String mergedFileName = getNewFileName(inputFiles[0], "m");
         iMerge.merge(fl, new File(mergedFileName));

         return mergedFileName;
    }

    public String deletePages(String inputFile, int [] pagesToDelete) throws IOException, ParseException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        // For "report.pdf" the returned name is "report-x.pdf".
        String modifiedFile = getNewFileName(inputFile, "x");

        File myFile = new File(inputFile);
        // pdr supplies the page count and is injected into the Split, which is built from the same
        // path; pdr is closed in the finally block.
        PDFReader pdr = new PDFReader(myFile);

        iSplit = new Split(new File(inputFile));

        int numPages = pdr.getPageCnt();
        String range = "";
        // Builds a comma-separated list of the 1-based pages to keep by checking each page against
        // every entry; repeated or out-of-range entries have no effect. With 5 pages and {3, 5}
        // this gives "1,2,4,".
        for (int i = 1; i <= numPages; i++)
        {
            boolean shouldAdd = true;
            for (int j = 0; j < pagesToDelete.length; j++)
            {
                if (pagesToDelete[j] == i)
                {
                    shouldAdd = false;
                }
            }

            //if there is no match i should be added in range
            if (shouldAdd)
            {
                range += i + ",";
            }
        }
        // The example becomes "1,2,4"; if every page is listed for deletion, range is empty and
        // this substring call throws StringIndexOutOfBoundsException.
        range = range.substring(0, range.length() - 1); //remove last ','
        System.out.println(range);

        // The range is set before pdfr_ is injected and before writeInteractive runs.
        iSplit.setRange(range);

        Field [] fields = Split.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            if ("pdfr_".equals(fields[i].getName()))
            {
                Field f = fields[i];
                f.setAccessible(true);
                f.set(iSplit, pdr);
            }
        }

        // getDeclaredMethods includes private methods; each one named writeInteractive is made
        // accessible and invoked with the input's parent directory and base name, and any
        // exception it throws arrives wrapped in InvocationTargetException.
        Method [] methods = Split.class.getDeclaredMethods();
        try
        {
            for (int i = 0; i < methods.length; i++)
            {
                if ("writeInteractive".equals(methods[i].getName()))
                {
                    Method m = methods[i];
                    m.setAccessible(true);

                    String fullFileName = myFile.getName();
                    // Strips the extension: "report.pdf" gives "report"; a name without a dot
                    // makes lastIndexOf return -1 and substring throw.
                    String fileName = fullFileName.substring(0, fullFileName.lastIndexOf("."));

                    m.invoke(iSplit, myFile.getParentFile(), fileName);
                }
            }
        }
        finally
        {
            pdr.close();
        }

        return modifiedFile;
    }

    public String createHandouts(String inputFile, int columns, int rows) throws IOException, ParseException, IllegalArgumentException, IllegalAccessException
    {
       String modifiedFile = getNewFileName(inputFile, "handout");

       PDFReader pdr = new PDFReader(new File(inputFile));

       // Impose is built with null and receives its reader through the pdfr_ field set below,
       // before writeFile runs.
       iImpose = new Impose(null);

       Field [] fields = Impose.class.getDeclaredFields();
       for (int i = 0; i < fields.length; i++)
       {
           if ("pdfr_".equals(fields[i].getName()))
           {
               Field f = fields[i];
               f.setAccessible(true);
               f.set(iImpose, pdr);
           }
       }

       // columns and rows pass straight through unchecked; for "slides.pdf" the output is
       // "slides-handout.pdf".
       iImpose.setDimensions(columns, rows);
       try
       {
           iImpose.writeFile(new File(modifiedFile));
       }
       finally
       {
           pdr.close();
       }

       return modifiedFile;
    }
}
