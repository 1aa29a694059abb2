/*
 * Exposes the PDF operations as scripting methods of a Servoy client plugin. Each js_ method
 * forwards to iText_Tools, Multivalent_Tools or PDFBox_Tools and returns whatever that tool
 * returns. Any exception is caught and its toString() stored in lastError; the method then returns
 * null, except compress and createHandouts, which return an empty string. Shorter overloads fill
 * in defaults and chain down to the overload with the most parameters, which alone holds the try
 * block. getParameterNames, getSample and getToolTip are keyed by the script name without the js_
 * prefix.
 */
package com.renmezo.plugins.pdf_pro;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.servoy.j2db.plugins.IClientPlugin;
import com.servoy.j2db.plugins.IClientPluginAccess;
import com.servoy.j2db.scripting.IScriptObject;

import java.awt.Color;
import java.util.HashMap;

public class ScriptObject implements IScriptObject
{
    /**
     * mt and it are built in both constructors and reused by every call; pt stays null until
     * js_merge creates a new one on each call.
     */
    private Multivalent_Tools mt;
    private iText_Tools it;
    private PDFBox_Tools pt;
    /**
     * Holds the text of the most recent caught exception; it starts empty and is only overwritten
     * by later failures, never reset by a successful call, so a non-empty value may come from an
     * earlier call.
     */
    private String lastError = "";
    /**
     * Set only by the constructor that takes a plugin; with the no-argument constructor it stays
     * null.
     */
    private IClientPluginAccess application;

    public ScriptObject()
    {
        // Builds the same tools as the plugin constructor but leaves application null.
        mt = new Multivalent_Tools();
        it = new iText_Tools();
    }

    public ScriptObject(IClientPlugin plugin)
    {
        // The cast requires plugin to be a ClientPlugin; any other IClientPlugin throws
        // ClassCastException here.
        application = ((ClientPlugin)plugin).getIClientPluginAccess();
        mt = new Multivalent_Tools();
        it = new iText_Tools();
    }

                   /*springJS
                      @j2db <signature> any compress(String)
                   */
    public String js_compress(String inputFile)
    {
        try
        {
            // Any exception from compress, reflection failures included, ends here; a failure
            // shows as an empty string rather than null.
            return mt.compress(inputFile);
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return "";
    }

    /*springJS
           @j2db <signature> any numberPages(String)
     */
    public String js_numberPages(String inputFile)
    {
        // Defaults: font size 10 at x 520, y 30, in Helvetica, colour "#000000".
        return js_numberPages(inputFile, 10, 520, 30, "Helvetica", "#000000");
    }

    /*springJS
           @j2db <signature> any numberPages(String, int, int, int, String, String)
     */
    public String js_numberPages(String inputFile, int fontSize, int locationX, int locationY, String font, String hexColor)
    {
        try
        {
            // Color.decode reads "#ff0033" as red 255, green 0, blue 51; a malformed colour string
            // throws NumberFormatException, which is caught below like any tool error.
            return it.numberPDF(inputFile, fontSize, locationX, locationY, font, Color.decode(hexColor));
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return null;
    }

    /*springJS
           @j2db <signature> any merge(String[])
     */
    public String js_merge(String[] inputFiles)
    {
        try
        {
            // A new PDFBox_Tools is made for each merge and kept in pt; merging goes through
            // PDFBox, not Multivalent_Tools.merge.
            pt = new PDFBox_Tools();
            return pt.merge(inputFiles);
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return null;
    }

    /*springJS
           @j2db <signature> any addMetaData(String, java.util.HashMap)
     */
    public String js_addMetaData(String inputFile, HashMap metaData)
    {
        try
        {
            // The map is passed to iText_Tools as given, such as the sample's 'Author' entry.
            return it.addMetaData(inputFile, metaData);
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return null;
    }

    /*springJS
           @j2db <signature> any encrypt(String, String)
     */
    public String js_encrypt(String inputFile, String ownerPassword)
    {
        // The owner password doubles as the user password, all eight permission flags are true,
        // 128-bit is on and no metadata is added.
        return js_encrypt(inputFile, ownerPassword, ownerPassword, true, true, true, true, true, true, true, true, true, null);
    }

    /*springJS
           @j2db <signature> any encrypt(String, String, String)
     */
    public String js_encrypt(String inputFile, String ownerPassword, String userPassword)
    {
        // Same defaults as the two-argument form, but with a separate user password.
        return js_encrypt(inputFile, ownerPassword, userPassword, true, true, true, true, true, true, true, true, true, null);
    }

    /*springJS
           @j2db <signature> any encrypt(String, String, String, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
     */
    public String js_encrypt(String inputFile, String ownerPassword, String userPassword, boolean allowAssembly,
                          boolean allowCopy, boolean allowDegradedPrinting, boolean allowFillIn,
                          boolean allowModifyAnnotations, boolean allowModifyContents,
                          boolean allowPrinting, boolean allowScreenreaders)
    {
        // Fills in is128bit as true and metaData as null.
        return js_encrypt(inputFile, ownerPassword, userPassword, allowAssembly, allowCopy, allowDegradedPrinting, allowFillIn,
                          allowModifyAnnotations, allowModifyContents, allowPrinting, allowScreenreaders, true, null);
    }

    /*springJS
           @j2db <signature> any encrypt(String, String, String, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean)
     */
    public String js_encrypt(String inputFile, String ownerPassword, String userPassword, boolean allowAssembly,
            boolean allowCopy, boolean allowDegradedPrinting, boolean allowFillIn,
            boolean allowModifyAnnotations, boolean allowModifyContents,
            boolean allowPrinting, boolean allowScreenreaders, boolean is128bit)
    {
        // Fills in metaData as null.
        return js_encrypt(inputFile, ownerPassword, userPassword, allowAssembly, allowCopy, allowDegradedPrinting, allowFillIn,
                          allowModifyAnnotations, allowModifyContents, allowPrinting, allowScreenreaders, is128bit, null);
    }


    /*springJS
           @j2db <signature> any encrypt(String, String, String, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, boolean, java.util.HashMap)
     */
    public String js_encrypt(String inputFile, String ownerPassword, String userPassword, boolean allowAssembly,
                          boolean allowCopy, boolean allowDegradedPrinting, boolean allowFillIn,
                          boolean allowModifyAnnotations, boolean allowModifyContents,
                          boolean allowPrinting, boolean allowScreenreaders, boolean is128bit, HashMap metaData)
    {
        try
        {
            int sec = 0; //permission bits of the encrypted PDF
            // Each true flag ORs its PdfWriter constant into sec; with every flag false sec stays
            // 0 and no permission is granted, and with only allowCopy and allowScreenreaders it is
            // ALLOW_COPY | ALLOW_SCREENREADERS.
            if (allowAssembly) sec |= PdfWriter.ALLOW_ASSEMBLY;
            if (allowCopy) sec |= PdfWriter.ALLOW_COPY;
            if (allowDegradedPrinting) sec |= PdfWriter.ALLOW_DEGRADED_PRINTING;
            if (allowFillIn) sec |= PdfWriter.ALLOW_FILL_IN;
            if (allowModifyAnnotations) sec |= PdfWriter.ALLOW_MODIFY_ANNOTATIONS;
            if (allowModifyContents) sec |= PdfWriter.ALLOW_MODIFY_CONTENTS;
            // ALLOW_PRINTING contains the ALLOW_DEGRADED_PRINTING bit, so allowPrinting also sets
            // it whatever allowDegradedPrinting says.
            if (allowPrinting) sec |= PdfWriter.ALLOW_PRINTING;
            if (allowScreenreaders) sec |= PdfWriter.ALLOW_SCREENREADERS;

            // The mask, the key-length choice and the optional metadata go to iText_Tools.encrypt
            // in one call.
            return it.encrypt(inputFile, ownerPassword, userPassword, sec, is128bit, metaData);
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return null;
    }

    /*springJS
           @j2db <signature> any deletePages(String, String[])
     */
    public String js_deletePages(String inputFile, String [] pagesToDelete)
    {
        try
        {
            // Page numbers arrive as strings and are parsed first, so {"3", "5"} becomes {3, 5}; a
            // non-numeric entry or a null array makes convertArray throw, and that is caught below
            // like a tool error.
            return mt.deletePages(inputFile, convertArray(pagesToDelete));
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return null;
    }

    /*springJS
           @j2db <signature> any createHandouts(String, int, int)
     */
    public String js_createHandouts(String inputFile, int columns, int rows)
    {
        try
        {
            // Like js_compress, a failure returns "" rather than null.
            return mt.createHandouts(inputFile, columns, rows);
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return "";
    }

    /*springJS
           @j2db <signature> any watermark(String, String)
    */
    public String js_watermark(String inputFile, String image)
    {
        // Defaults: image at x 200, y 400, isOver false, and pages null, which is passed through
        // as is.
        return js_watermark(inputFile, image, 200, 400, false, null);
    }

    /*springJS
           @j2db <signature> any watermark(String, String, int, int, boolean)
    */
    public String js_watermark(String inputFile, String image, int locationX, int locationY, boolean isOver)
    {
        // pages defaults to null.
        return js_watermark(inputFile, image, locationX, locationY, isOver, null);
    }

    /*springJS
           @j2db <signature> any watermark(String, String, int, int, boolean, String[])
    */
    public String js_watermark(String inputFile, String image, int locationX, int locationY, boolean isOver, String [] pages)
    {
        try
        {
            // Image.getInstance loads the picture from the given path or URL string before the PDF
            // is touched, so an unreadable image fails here and ends in lastError.
            return it.watermarkPDF(inputFile, Image.getInstance(image), locationX, locationY, isOver, pages);
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return null;
    }

    /*springJS
           @j2db <signature> any overlay(String, String, String)
    */
    public String js_overlay(String basicFile, String forOverlay, String outputPath)
    {
        // Defaults: isOver false and pages null.
        return js_overlay(basicFile, forOverlay, outputPath, false, null);
    }

    /*springJS
           @j2db <signature> any overlay(String, String, String, String[])
    */
    public String js_overlay(String basicFile, String forOverlay, String outputPath, String [] pages)
    {
        // Same as the three-argument form with explicit pages; isOver stays false.
        return js_overlay(basicFile, forOverlay, outputPath, false, pages);
    }

    /*springJS
           @j2db <signature> any overlay(String, String, String, boolean, String[])
    */
    public String js_overlay(String basicFile, String forOverlay, String outputPath, boolean isOver, String [] pages)
    {
        try
        {
            // Unlike the other operations, the output path is chosen by the caller and passed
            // through.
            return it.overlay(basicFile, forOverlay, outputPath, isOver, pages);
        }
        catch (Exception ex)
        {
            lastError = ex.toString();
        }
        return null;
    }

    /*springJS
           @j2db <signature> any overlayText(String, String)
    */
    public String js_overlayText(String inputFile, String text)
    {
        // Defaults: text at x 230, y 430, isOver true, size 32, Helvetica, colour "#000000".
        return js_overlayText(inputFile, text, 230, 430, true, 32, "Helvetica", "#000000");
    }

    /*springJS
           @j2db <signature> any overlayText(String, String, int, int, boolean, int, String, String)
    */
    public String js_overlayText(String inputFile, String text, int locationX, int locationY, boolean isOver, int fontSize, String font, String hexColor)
    {
        try
        {
            // Colour strings are decoded as in js_numberPages; the sample's "#33ff33" is red 51,
            // green 255, blue 51.
            return it.overlayText(inputFile, text, locationX, locationY, isOver, fontSize, font, Color.decode(hexColor));
        }
        catch (Exception e)
        {
            lastError = e.toString();
        }
        return null;
    }

/*springJS
  @j2db <signature> any getLastError()
*/
public String js_getLastError()
    {
        // Returns "" until the first failure, then the latest exception text.
        return lastError;
    }

    private int [] convertArray(String [] values)
    {
       // The result keeps the length and order of values; "07" parses to 7 and "-1" to -1, with no
       // range check.
       int[] arr = new int[values.length];
       for (int i = 0; i < values.length; i++)
       {
           arr[i] = Integer.parseInt(values[i]); // throws NumberFormatException on non-numeric input
       }
       return arr;
    }

    public String[] getParameterNames(String methodName)
    {
        // Bracketed names mark parameters that shorter overloads supply; the strings are display
        // labels, not the Java parameter names.
        if ("compress".equals(methodName))
        {
            return new String[]{"uncompressedFile"};
        }
        if ("numberPages".equals(methodName))
        {
            return new String[]{"inputFile", "[fontSize]", "[locationX]", "[locationY]", "[font]", "[fontHexColor]"};
        }
        if ("merge".equals(methodName))
        {
            return new String[]{"inputFiles"};
        }
        if ("addMetaData".equals(methodName))
        {
            return new String[]{"inputFile", "metaData"};
        }
        if ("encrypt".equals(methodName))
        {
            // Lists all thirteen parameters of the longest encrypt overload; only inputFile and
            // ownerPassword are required.
            return new String[]{"inputFile", "ownerPassword", "[userPassword]", "[allowAssembly]",
                                                             "[allowCopy]", "[allowDegradedPrinting]",
                                                              "[allowFillIn]", "[allowModifyAnnotations]",
                                                              "[allowModifyContents]", "[allowPrinting]", "[allowScreenreaders]", "[is128bit]", "[metaData]"};
        }
        if ("deletePages".equals(methodName))
        {
            return new String[]{"inputFile", "pagesToDelete"};
        }
        if ("createHandouts".equals(methodName))
        {
            return new String[]{"inputFile", "columns", "rows"};
        }
        if ("watermark".equals(methodName))
        {
            return new String[]{"inputFile", "image", "[locationX]", "[locationY]", "[isUnderText]", "[pagesToWatermark]"};
        }
        if ("overlay".equals(methodName))
        {
            return new String[]{"basicFile", "forOverlay", "outputPath", "[isOver]", "[pages]"};
        }
        if ("overlayText".equals(methodName))
        {
            return new String[]{"inputFile", "text", "[locationX]", "[locationY]", "[isUnderText]", "[fontSize]", "[font]", "[fontHexColor]"};
        }

        // Unknown names, getLastError included, return null.
        return null;
    }

    public String getSample(String methodName)
    {

        if ("compress".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            // Every sample opens with its tooltip as a script comment, and the %%elementName%%
            // token is written literally into the sample text.
            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var unCompressedFile = plugins.file.showFileOpenDialog()\n");
            retval.append("var compressedFile = %%elementName%%.compress(unCompressedFile)\n");
            retval.append("application.showURL('file:///' + compressedFile)\n");

            return retval.toString();
        }
        if ("numberPages".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var unNumberedFile = plugins.file.showFileOpenDialog()\n");
            retval.append("var pageNumberedFile = %%elementName%%.numberPages(unNumberedFile, 12, 520, 30, 'Courier', '#ff0033')\n");
            retval.append("application.showURL('file:///' + pageNumberedFile)\n");

            return retval.toString();
        }
        if ("merge".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var pdf1 = plugins.file.showFileOpenDialog()\n");
            retval.append("var pdf2 = plugins.file.showFileOpenDialog()\n");
            // The merge sample passes the two chosen files' absolute values in a script array.
            retval.append("var mergedFile = %%elementName%%.merge(new Array(pdf1.getAbsoluteFile(), pdf2.getAbsoluteFile()))\n");
            retval.append("application.showURL('file:///' + mergedFile)\n");

            return retval.toString();
        }
        if ("addMetaData".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var pdf = plugins.file.showFileOpenDialog()\n");
            retval.append("var metaData = new Packages.java.util.HashMap()\n");
            retval.append("metaData.put('Author','Servoy') \n");
            retval.append("var pdfWithMetaData = %%elementName%%.addMetaData(pdf, metaData)\n");
            retval.append("application.showURL('file:///' + pdfWithMetaData)\n");

            return retval.toString();
        }
        if ("encrypt".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("//NOTE: Passwords are case sensitive \n");
            retval.append("var unEncryptedFile = plugins.file.showFileOpenDialog()\n");
            // The sample's twelve arguments turn every permission off and select 128-bit, giving a
            // permission mask of 0.
            retval.append("var encryptedFile = %%elementName%%.encrypt(unEncryptedFile, " +
                                              "'secretPassword', 'secretUserPassword', " +
                                              "false, false, false, false, " +
                                              "false, false, false, false, " +
                                              "true)\n");
            retval.append("application.showURL('file:///' + encryptedFile)\n");

            return retval.toString();
        }
        if ("deletePages".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var pdf = plugins.file.showFileOpenDialog()\n");
            retval.append("//delete pages 3 and 5\n");
            // Pages 3 and 5 are removed, so a 5-page file keeps pages 1, 2 and 4.
            retval.append("var modifiedPdf = %%elementName%%.deletePages(pdf, new Array(3, 5))\n");
            retval.append("application.showURL('file:///' + modifiedPdf)\n");

            return retval.toString();
        }
        if ("createHandouts".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var pdf = plugins.file.showFileOpenDialog()\n");
            retval.append("//create 3x5 handouts\n");
            // Passes 3 as columns and 5 as rows.
            retval.append("var modifiedPdf = %%elementName%%.createHandouts(pdf, 3, 5)\n");
            retval.append("application.showURL('file:///' + modifiedPdf)\n");

            return retval.toString();
        }
        if ("watermark".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var pdf = plugins.file.showFileOpenDialog()\n");
            retval.append("var image = plugins.file.showFileOpenDialog()\n");
            retval.append("var modifiedPdf = %%elementName%%.watermark(pdf, image)\n");
            retval.append("application.showURL('file:///' + modifiedPdf)\n");

            return retval.toString();
        }
        if ("overlay".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            // The overlay sample passes page numbers as strings and picks the input and output
            // files through dialogs.
            retval.append("\tvar pages = new Array()\n");
            retval.append("\tpages[0] = '1'\n");
            retval.append("\tpages[1] = '3'\n");
            retval.append("\tpages[2] = '5'\n");
            retval.append("\tvar input1 = plugins.file.showFileOpenDialog(1,null,false,'pdf',null,'Select basic file')\n");
            retval.append("\tvar input2 = plugins.file.showFileOpenDialog(1,null,false,'pdf',null,'Select file for overlay')\n");
            retval.append("\tvar output = plugins.file.showFileSaveDialog('overlayedPDF.pdf','Save overlayed file')\n");
            retval.append("\tvar overlayedPdf = %%elementName%%.overlay( input1, input2, output, false, pages )\n");
            // The commented-out lines show the same call through the shorter overloads.
            retval.append("\t//var overlayedPdf = %%elementName%%.overlay( input1, input2, output )\n");
            retval.append("\t//var overlayedPdf = %%elementName%%.overlay( input1, input2, output, false, null )\n");
            retval.append("\t//var overlayedPdf = %%elementName%%.overlay( input1, input2, output, pages )\n");
            retval.append("\tapplication.showURL('file:///' + overlayedPdf)\n");
            retval.append("\tapplication.output('Overlayed file path: ' + overlayedPdf)\n");

            return retval.toString();
        }
        if ("overlayText".equals(methodName))
        {
            StringBuffer retval = new StringBuffer();

            retval.append("//" + getToolTip(methodName) + "\n");
            retval.append("var pdf = plugins.file.showFileOpenDialog()\n");
            // Uses the default position, isOver true and size 32, but with a green colour.
            retval.append("var modifiedPdf = %%elementName%%.overlayText(pdf, 'DRAFT', 230, 430, true, 32, 'Helvetica', '#33ff33')\n");
            retval.append("application.showURL('file:///' + modifiedPdf)\n");

            return retval.toString();
        }

        // Unknown names return null.
        return null;
    }

    /**
     * Unknown names return null.
     */
    public String getToolTip(String methodName)
    {
        // getToolTip also answers for getLastError, which the other two lookups don't know.
        if ("compress".equals(methodName))
        {
            return "Compress a PDF file.  NOTE: JPEG compression is used on any images in the PDF.";
        }
        if ("numberPages".equals(methodName))
        {

            return "Add pages numbers to a PDF.";
        }
        if ("merge".equals(methodName))
        {

            return "Merge 2 ore more PDF's into 1.";
        }
        if ("addMetaData".equals(methodName))
        {

            return "Add metadata to the PDF, like Author.";
        }
        if ("encrypt".equals(methodName))
        {

            return "Add password protection and security options to the PDF.";
        }
        if ("deletePages".equals(methodName))
        {

            return "Delete pages from the PDF.";
        }
        if ("createHandouts".equals(methodName))
        {

            return "Shrik the pages into smaller sizes to show multiple on 1 pages as handouts.";
        }
        if ("watermark".equals(methodName))
        {

            return "Add an images as a watermark on every page, or the pages specified as a parameter.";
        }
        if ("overlay".equals(methodName))
        {

            return "Lay the first page of a PDF over or under every page of another PDF, or the pages specified as a parameter.";
        }
        if ("overlayText".equals(methodName))
        {

            return "Add text over every page at a 45 degree angle.";
        }
        if ("getLastError".equals(methodName))
        {

            return "Returns last error message from this plugin.  Empty if no error.";
        }
        return null;
    }

    public boolean isDeprecated(String methodName)
    {
        // Every method name is reported as not deprecated.
        return false;
    }

    public Class[] getAllReturnedTypes()
    {
        // No returned types are declared; null is returned.
        return null;
    }
}
