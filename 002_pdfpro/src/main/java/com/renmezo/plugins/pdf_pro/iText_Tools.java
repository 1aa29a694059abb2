package com.renmezo.plugins.pdf_pro;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Stamps, encrypts and overlays PDFs through iText. Pages are numbered from 1; a String[] of pages
 * picks the pages to act on, and null means every page.
 */
public class iText_Tools extends Generic_Tools
{
    /**
     * Writes "<name>-n.pdf" with each page's number drawn at locationX, locationY over the content.
     */
    public String numberPDF(String inputFile, int fontSize, int locationX, int locationY, String font, Color color) throws IOException, DocumentException
    {
        return writeText(inputFile, "n", null, locationX, locationY, true, 0, fontSize, font, color);
    }

    /**
     * Writes "<name>-meta.pdf" with the entries of metaData, such as Author, added to the document info.
     */
    public String addMetaData(String inputFile, HashMap metaData) throws IOException, DocumentException
    {
        String outputFile = getNewFileName(inputFile, "meta");
        PdfStamper stamper = openStamper(inputFile, outputFile);
        stamper.setMoreInfo(metaData);
        stamper.close();
        return outputFile;
    }

    /**
     * Writes "<name>-e.pdf" encrypted with the passwords given, 128 or 40 bit, allowing what the
     * permission bits of sec allow, with the entries of metaData, if any, added to the document info.
     */
    public String encrypt(String inputFile, String ownerPassword, String userPassword, int sec, boolean is128bit, HashMap metaData) throws IOException, DocumentException
    {
        String outputFile = getNewFileName(inputFile, "e");
        PdfEncryptor.encrypt(new PdfReader(inputFile), new FileOutputStream(outputFile), is128bit, userPassword, ownerPassword, sec, metaData);
        return outputFile;
    }

    /**
     * Writes "<name>-w.pdf" with the image at locationX, locationY over or under the content of the pages given.
     */
    public String watermarkPDF(String inputFile, Image watermark, int locationX, int locationY, boolean isOver, String[] pages) throws IOException, DocumentException
    {
        String outputFile = getNewFileName(inputFile, "w");
        PdfStamper stamper = openStamper(inputFile, outputFile);
        watermark.setAbsolutePosition(locationX, locationY);
        int[] pageNumbers = getPages(stamper.getReader(), pages);
        for (int i = 0; i < pageNumbers.length; i++)
        {
            getContent(stamper, pageNumbers[i], isOver).addImage(watermark);
        }
        stamper.close();
        return outputFile;
    }

    /**
     * Writes basicFile to outputPath with the first page of forOverlay over or under the content of the pages given.
     */
    public String overlay(String basicFile, String forOverlay, String outputPath, boolean isOver, String[] pages) throws IOException, DocumentException
    {
        PdfStamper stamper = openStamper(basicFile, outputPath);
        PdfImportedPage overlayPage = stamper.getImportedPage(new PdfReader(forOverlay), 1);
        int[] pageNumbers = getPages(stamper.getReader(), pages);
        for (int i = 0; i < pageNumbers.length; i++)
        {
            getContent(stamper, pageNumbers[i], isOver).addTemplate(overlayPage, 0, 0);
        }
        stamper.close();
        return outputPath;
    }

    /**
     * Writes "<name>-t.pdf" with the text at a 45 degree angle from locationX, locationY over or under
     * the content of every page.
     */
    public String overlayText(String inputFile, String text, int locationX, int locationY, boolean isOver, int fontSize, String font, Color color) throws IOException, DocumentException
    {
        return writeText(inputFile, "t", text, locationX, locationY, isOver, 45, fontSize, font, color);
    }

    /**
     * Draws the text, or each page's number when text is null, on every page.
     */
    private String writeText(String inputFile, String suffix, String text, int locationX, int locationY, boolean isOver, int rotation, int fontSize, String font, Color color) throws IOException, DocumentException
    {
        String outputFile = getNewFileName(inputFile, suffix);
        PdfStamper stamper = openStamper(inputFile, outputFile);
        BaseFont baseFont = BaseFont.createFont(font, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        int[] pageNumbers = getPages(stamper.getReader(), null);
        for (int i = 0; i < pageNumbers.length; i++)
        {
            PdfContentByte content = getContent(stamper, pageNumbers[i], isOver);
            content.beginText();
            content.setFontAndSize(baseFont, fontSize);
            content.setColorFill(color);
            content.showTextAligned(Element.ALIGN_LEFT, text == null ? String.valueOf(pageNumbers[i]) : text, locationX, locationY, rotation);
            content.endText();
        }
        stamper.close();
        return outputFile;
    }

    private PdfStamper openStamper(String inputFile, String outputFile) throws IOException, DocumentException
    {
        return new PdfStamper(new PdfReader(inputFile), new FileOutputStream(outputFile));
    }

    private PdfContentByte getContent(PdfStamper stamper, int page, boolean isOver)
    {
        return isOver ? stamper.getOverContent(page) : stamper.getUnderContent(page);
    }

    private int[] getPages(PdfReader reader, String[] pages)
    {
        int[] pageNumbers = new int[pages == null ? reader.getNumberOfPages() : pages.length];
        for (int i = 0; i < pageNumbers.length; i++)
        {
            pageNumbers[i] = pages == null ? i + 1 : Integer.parseInt(pages[i]);
        }
        return pageNumbers;
    }
}
