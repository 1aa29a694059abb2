/*
 * Exercises the pdf_pro script object end to end. Before each test, load builds a client, loads
 * ClientPlugin by class name and writes a five-page report PDF into a temporary folder. Each test
 * calls a js_ method and then checks the written file with separate readers: PDFBox for the text
 * of each page, and iText for raw content operators, fonts, permissions and info entries. Outputs
 * are expected next to the input, named with a suffix such as -n, -m or -e. Several tests call a
 * method again onto the same output file, so each later check sees only the latest write.
 */
package com.renmezo.plugins.pdf_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInClient;

/**
 * Each pdf_pro job through ClientPlugin as the host joins it, on PDFs made here, checking what was written.
 */
public class ScriptObjectTest
{
    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards, so outputs from
     * different tests never meet.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInClient client;
    private ScriptObject pdf;
    private String report;

    @Before
    public void load() throws Exception
    {
        client = new StandInClient(StandInClient.CLIENT);
        pdf = (ScriptObject)client.load(ClientPlugin.class.getName());
        // The five page texts differ, so tests can tell pages apart after deleting, merging,
        // overlaying or laying out handouts.
        report = makePdf("report.pdf", null, "Page one", "Page two", "Page three", "Page four", "Page five");
    }

    @After
    public void closeWindow()
    {
        ((JFrame)client.getCurrentWindow()).dispose();
    }

    /**
     * Writes one paragraph per text, each on its own page. newPage is skipped before the first
     * text, so the document does not start with an empty page. An optional image is added after
     * the last text, and the path is returned.
     */
    private String makePdf(String name, Image image, String... pageTexts) throws Exception
    {
        File file = new File(folder.getRoot(), name);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 0; i < pageTexts.length; i++)
        {
            if (i > 0) document.newPage();
            document.add(new Paragraph(pageTexts[i]));
        }
        if (image != null) document.add(image);
        document.close();
        return file.getPath();
    }

    private String makeImage(String name) throws Exception
    {
        File file = new File(folder.getRoot(), name);
        // Writes a 40 by 30 PNG. The watermark test expects exactly these sizes in the 40 0 0 30
        // image matrix.
        ImageIO.write(noise(40, 30), "png", file);
        return file.getPath();
    }

    private BufferedImage noise(int width, int height)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes the noise the same on every run. Random pixels compress poorly,
        // which leaves the compress test room to shrink the file.
        Random random = new Random(1);
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                // The bound 0x1000000 covers every 24-bit RGB value from 0 to 0xFFFFFF.
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        return image;
    }

    /** The text of each page, as PDFBox reads it. */
    private String[] pageTexts(String path) throws Exception
    {
        PDDocument document = PDDocument.load(new File(path));
        try
        {
            String[] texts = new String[document.getNumberOfPages()];
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < texts.length; i++)
            {
                // Setting both start and end to i + 1 limits the stripper to one 1-based page.
                // Trim drops the line breaks it adds around the text.
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                texts[i] = stripper.getText(document).trim();
            }
            return texts;
        }
        finally
        {
            // Closing in finally releases the document even when extraction throws.
            document.close();
        }
    }

    /** The drawing operators of a page, as iText reads them. */
    private String content(String path, int page) throws Exception
    {
        // ISO-8859-1 maps each byte to one char, so operators such as "(3)Tj" can be searched
        // without decoding errors.
        return new String(new PdfReader(path).getPageContent(page), "ISO-8859-1");
    }

    private boolean usesFont(String path, int page, String baseFont) throws Exception
    {
        // Follows the page's Resources to its Font dictionary and returns true when any entry's
        // BaseFont equals the name given, such as Helvetica for the defaults.
        PdfDictionary fonts = new PdfReader(path).getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
        for (Object key : fonts.getKeys())
        {
            if (new PdfName(baseFont).equals(fonts.getAsDict((PdfName)key).get(PdfName.BASEFONT))) return true;
        }
        return false;
    }

    /** Whether a page draws what it draws with "Do", an image or a form, before its own text. */
    private boolean drawsUnderText(String path, int page, String text) throws Exception
    {
        String content = content(path, page);
        assertTrue(content.contains(" Do"));
        // Image XObjects and imported pages are both painted with Do. Comparing Do's first
        // position with the text operator tells whether the stamp went under the page content
        // (true) or over it (false).
        return content.indexOf(" Do") < content.indexOf(text);
    }

    @Test
    public void compressWritesSmallerCopyWithJpegImages() throws Exception
    {
        String input = makePdf("photo.pdf", Image.getInstance(noise(300, 300), null), "Photo page", "Second page");
        String output = pdf.js_compress(input);

        // The compressed copy goes next to the input with the -c suffix.
        assertEquals(new File(folder.getRoot(), "photo-c.pdf").getPath(), output);
        assertTrue(new File(output).length() < new File(input).length());
        assertEquals("Photo page|Second page", String.join("|", pageTexts(output)));
        PdfReader reader = new PdfReader(output);
        boolean jpeg = false;
        // Scans every indirect object from 1, since object 0 heads the PDF free list. The last
        // image stream found decides, and it must use DCTDecode, the JPEG filter.
        for (int i = 1; i < reader.getXrefSize(); i++)
        {
            PdfObject object = reader.getPdfObject(i);
            if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream)object).get(PdfName.SUBTYPE)))
            {
                jpeg = PdfName.DCTDECODE.equals(((PRStream)object).get(PdfName.FILTER));
            }
        }
        assertTrue(jpeg);
    }

    @Test
    public void numberPagesDrawsEachNumberAsAsked() throws Exception
    {
        // The fill #ff0033 must come out as 1 0 0.2 rg, because 0x33 is 51 and 51/255 is 0.2. The
        // 12 Tf and 500 40 Tm operators show that size and position pass through unchanged.
        String numbered = pdf.js_numberPages(report, 12, 500, 40, "Courier", "#ff0033");
        assertEquals(new File(folder.getRoot(), "report-n.pdf").getPath(), numbered);
        String[] texts = pageTexts(numbered);
        assertEquals(5, texts.length);
        for (int i = 1; i <= 5; i++)
        {
            assertTrue(texts[i - 1].endsWith(String.valueOf(i)));
            String content = content(numbered, i);
            assertTrue(content.contains(" 12 Tf") && content.contains("1 0 0.2 rg") && content.contains("500 40 Tm") && content.contains("(" + i + ")Tj"));
        }
        assertTrue(usesFont(numbered, 5, "Courier"));

        // Given only the file, the content shows the defaults: size 10, black, Helvetica, at 520,
        // 30.
        String defaults = pdf.js_numberPages(report);
        String content = content(defaults, 3);
        assertTrue(content.contains(" 10 Tf") && content.contains("0 0 0 rg") && content.contains("520 30 Tm") && content.contains("(3)Tj"));
        assertTrue(usesFont(defaults, 3, "Helvetica"));
    }

    @Test
    public void mergeJoinsEveryInputInOrder() throws Exception
    {
        String second = makePdf("second.pdf", null, "Second file");
        String merged = pdf.js_merge(new String[] { report, second });

        assertEquals(new File(folder.getRoot(), "report-m.pdf").getPath(), merged);
        assertEquals("Page one|Page two|Page three|Page four|Page five|Second file", String.join("|", pageTexts(merged)));
    }

    @Test
    public void multivalentMergeJoinsEveryInputInOrder() throws Exception
    {
        String second = makePdf("second.pdf", null, "Second file");
        // Multivalent_Tools is called directly, without the script object. The output is named
        // after the first input, here second-m.pdf, and keeps the input order.
        String merged = new Multivalent_Tools().merge(new String[] { second, report });

        assertEquals(new File(folder.getRoot(), "second-m.pdf").getPath(), merged);
        assertEquals("Second file|Page one|Page two|Page three|Page four|Page five", String.join("|", pageTexts(merged)));
    }

    @Test
    public void addMetaDataAddsTheInfoEntries() throws Exception
    {
        HashMap metaData = new HashMap();
        metaData.put("Author", "Jane Doe");
        metaData.put("Subject", "Quarterly report");
        String output = pdf.js_addMetaData(report, metaData);

        assertEquals(new File(folder.getRoot(), "report-meta.pdf").getPath(), output);
        HashMap info = new PdfReader(output).getInfo();
        assertEquals("Jane Doe", info.get("Author"));
        assertEquals("Quarterly report", info.get("Subject"));
        assertEquals(5, pageTexts(output).length);
    }

    /**
     * Opens with the given password, or none when it is null, and asserts whether opening was
     * expected to succeed. A BadPasswordException counts as a refusal and returns null.
     */
    private PdfReader openEncrypted(String path, String password, boolean opens) throws Exception
    {
        try
        {
            PdfReader reader = new PdfReader(path, password == null ? null : password.getBytes());
            assertTrue(opens);
            assertTrue(reader.isEncrypted());
            return reader;
        }
        catch (BadPasswordException e)
        {
            assertFalse(opens);
            return null;
        }
    }

    @Test
    public void encryptNeedsThePasswordAndGrantsWhatIsAsked() throws Exception
    {
        // With only an owner password, the file must refuse to open without a password, open with
        // the owner password, grant all seven permissions and use a 128 bit key.
        String output = pdf.js_encrypt(report, "owner");
        assertEquals(new File(folder.getRoot(), "report-e.pdf").getPath(), output);
        openEncrypted(output, null, false);
        PdfReader reader = openEncrypted(output, "owner", true);
        int all = PdfWriter.ALLOW_ASSEMBLY | PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_FILL_IN | PdfWriter.ALLOW_MODIFY_ANNOTATIONS
                  | PdfWriter.ALLOW_MODIFY_CONTENTS | PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_SCREENREADERS;
        assertEquals(all, reader.getPermissions() & all);
        assertTrue(reader.is128Key());

        // Each later call overwrites report-e.pdf, so the same output path is reopened with the
        // new passwords.
        pdf.js_encrypt(report, "owner", "reader");
        openEncrypted(output, "wrong", false);
        assertEquals(all, openEncrypted(output, "reader", true).getPermissions() & all);

        // Among the boolean flags only copy and printing are asked for, and the reader password
        // gets just those two permissions.
        pdf.js_encrypt(report, "owner", "reader", false, true, false, false, false, false, true, false);
        assertEquals(PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_PRINTING, openEncrypted(output, "reader", true).getPermissions() & all);

        // With every flag false, the file opens with a 40 bit key and grants none of the
        // permissions checked below.
        pdf.js_encrypt(report, "owner", "reader", false, false, false, false, false, false, false, false, false);
        reader = openEncrypted(output, "reader", true);
        // 40 bit keys know only these four permissions
        assertEquals(0, reader.getPermissions() & (PdfWriter.ALLOW_DEGRADED_PRINTING | PdfWriter.ALLOW_MODIFY_CONTENTS | PdfWriter.ALLOW_COPY | PdfWriter.ALLOW_MODIFY_ANNOTATIONS));
        assertFalse(reader.is128Key());

        HashMap metaData = new HashMap();
        metaData.put("Author", "Jane Doe");
        // The longest form also takes a map of info entries. These must survive into the encrypted
        // file alongside the assembly and screen reader permissions.
        pdf.js_encrypt(report, "owner", "reader", true, false, false, false, false, false, false, true, true, metaData);
        reader = openEncrypted(output, "reader", true);
        assertEquals(PdfWriter.ALLOW_ASSEMBLY | PdfWriter.ALLOW_SCREENREADERS, reader.getPermissions() & all);
        assertEquals("Jane Doe", reader.getInfo().get("Author"));
    }

    @Test
    public void deletePagesKeepsTheOthersInOrder() throws Exception
    {
        // Page numbers are 1-based strings. Pages 2 and 4 go, and the rest keep their order under
        // the -x suffix.
        String output = pdf.js_deletePages(report, new String[] { "2", "4" });

        assertEquals(new File(folder.getRoot(), "report-x.pdf").getPath(), output);
        assertEquals("Page one|Page three|Page five", String.join("|", pageTexts(output)));
    }

    @Test
    public void createHandoutsLaysColumnsTimesRowsPagesOnEachSheet() throws Exception
    {
        // Two columns by two rows put four pages on a sheet, so five pages fill one sheet and
        // leave page five alone on a second. Sheets keep the report's page width.
        String output = pdf.js_createHandouts(report, 2, 2);

        assertEquals(new File(folder.getRoot(), "report-handout.pdf").getPath(), output);
        String[] sheets = pageTexts(output);
        assertEquals(2, sheets.length);
        for (String page : new String[] { "Page one", "Page two", "Page three", "Page four" })
        {
            assertTrue(sheets[0].contains(page));
        }
        assertEquals("Page five", sheets[1]);
        assertEquals(new PdfReader(report).getPageSize(1).getWidth(), new PdfReader(output).getPageSize(1).getWidth(), 0.01);
    }

    @Test
    public void watermarkPutsTheImageOnThePagesAsked() throws Exception
    {
        String image = makeImage("stamp.png");
        // The defaults place the image at 200, 400 under the text of every page. This shows as the
        // matrix 40 0 0 30 200 400 cm, which scales the 40 by 30 image.
        String output = pdf.js_watermark(report, image);
        assertEquals(new File(folder.getRoot(), "report-w.pdf").getPath(), output);
        for (int i = 1; i <= 5; i++)
        {
            assertTrue(drawsUnderText(output, i, "Tj"));
            assertTrue(content(output, i).contains("40 0 0 30 200 400 cm"));
        }

        // The true flag puts the image over the content, so Do comes after the text on each page.
        pdf.js_watermark(report, image, 50, 60, true);
        assertFalse(drawsUnderText(output, 5, "Tj"));
        assertTrue(content(output, 5).contains("40 0 0 30 50 60 cm"));

        // A page list limits the stamp to pages 1 and 3, so page 2 has no Do at all.
        pdf.js_watermark(report, image, 50, 60, true, new String[] { "1", "3" });
        assertTrue(content(output, 1).contains(" Do") && content(output, 3).contains(" Do"));
        assertFalse(content(output, 2).contains(" Do"));
    }

    @Test
    public void overlayPutsTheOverlayPageOnThePagesAsked() throws Exception
    {
        String letterhead = makePdf("letterhead.pdf", null, "\n\nLetterhead");
        String output = new File(folder.getRoot(), "overlaid.pdf").getPath();

        // Overlay writes to the path given rather than to a suffixed name, and returns that path.
        // By default it goes under the content of every page.
        assertEquals(output, pdf.js_overlay(report, letterhead, output));
        String[] texts = pageTexts(output);
        for (int i = 1; i <= 5; i++)
        {
            assertTrue(texts[i - 1].contains("Letterhead"));
            assertTrue(drawsUnderText(output, i, "Tj"));
        }

        pdf.js_overlay(report, letterhead, output, new String[] { "1", "3", "5" });
        texts = pageTexts(output);
        assertTrue(texts[0].contains("Letterhead") && texts[2].contains("Letterhead") && texts[4].contains("Letterhead"));
        assertEquals("Page two", texts[1]);

        // A null page list means every page, and true puts the overlay over the content.
        pdf.js_overlay(report, letterhead, output, true, null);
        assertFalse(drawsUnderText(output, 4, "Tj"));
        assertTrue(pageTexts(output)[3].contains("Letterhead"));
    }

    @Test
    public void overlayTextDrawsTheTextAt45Degrees() throws Exception
    {
        String output = pdf.js_overlayText(report, "DRAFT");
        assertEquals(new File(folder.getRoot(), "report-t.pdf").getPath(), output);
        for (int i = 1; i <= 5; i++)
        {
            String content = content(output, i);
            // The values 0.70711 are cos and sin of 45 degrees, and 230, 430 is the default
            // position. The text comes after the page text, so by default it is drawn over.
            assertTrue(content.contains("0.70711 0.70711 -0.70711 0.70711 230 430 Tm") && content.contains("(DRAFT)Tj"));
            assertTrue(content.indexOf("(DRAFT)Tj") > content.indexOf("Page"));
        }
        assertTrue(usesFont(output, 1, "Helvetica"));

        // Drawn under the content this time, so the text operators come before the page text. The
        // fill #33ff33 becomes 0.2 1 0.2.
        pdf.js_overlayText(report, "COPY", 100, 200, false, 24, "Times-Roman", "#33ff33");
        String content = content(output, 2);
        assertTrue(content.contains(" 24 Tf") && content.contains("0.2 1 0.2 rg") && content.contains("100 200 Tm"));
        assertTrue(content.indexOf("(COPY)Tj") < content.indexOf("Page"));
        assertTrue(usesFont(output, 2, "Times-Roman"));
    }

    @Test
    public void getLastErrorKeepsTheLastFailure() throws Exception
    {
        // Before any failure the last error is the empty string.
        assertEquals("", pdf.js_getLastError());

        // A colour that is not hex fails with a NumberFormatException before any output file is
        // written, and the call returns null.
        assertNull(pdf.js_numberPages(report, 12, 520, 30, "Courier", "no colour"));
        assertTrue(pdf.js_getLastError().startsWith("java.lang.NumberFormatException"));
        assertFalse(new File(folder.getRoot(), "report-n.pdf").exists());

        // A missing input makes compress return an empty string rather than null, with the file
        // name in the error.
        assertEquals("", pdf.js_compress(new File(folder.getRoot(), "missing.pdf").getPath()));
        assertTrue(pdf.js_getLastError().contains("missing.pdf"));

        // A page string that is not a number fails to parse, and the quoted value appears in the
        // message.
        assertNull(pdf.js_deletePages(report, new String[] { "two" }));
        assertTrue(pdf.js_getLastError().contains("\"two\""));

        assertTrue(pdf.js_addMetaData(report, new HashMap()).endsWith("report-meta.pdf"));
        assertTrue("a later success keeps the error", pdf.js_getLastError().contains("\"two\""));
    }

    @Test
    public void scriptHelpForEachMethod() throws Exception
    {
        String[] methods = { "compress", "numberPages", "merge", "addMetaData", "encrypt", "deletePages", "createHandouts", "watermark", "overlay", "overlayText" };
        for (int i = 0; i < methods.length; i++)
        {
            String toolTip = pdf.getToolTip(methods[i]);
            assertTrue(methods[i], toolTip != null && toolTip.length() > 0);
            // Every sample begins with its tool tip as a // line and calls the method on
            // %%elementName%%.
            assertTrue(methods[i], pdf.getSample(methods[i]).startsWith("//" + toolTip + "\n"));
            assertTrue(methods[i], pdf.getSample(methods[i]).contains("%%elementName%%." + methods[i] + "("));
            // Only compress, merge and overlay take something other than inputFile first. The
            // check uses contains on one comma-joined string.
            assertEquals(methods[i], "inputFile".equals(pdf.getParameterNames(methods[i])[0]), !"compress,merge,overlay".contains(methods[i]));
        }
        assertEquals("Returns last error message from this plugin.  Empty if no error.", pdf.getToolTip("getLastError"));
        assertNull(pdf.getSample("getLastError"));
        assertNull(pdf.getParameterNames("getLastError"));
        // The longest encrypt form has 13 parameters, and overlay's fifth is the optional [pages].
        assertEquals(13, pdf.getParameterNames("encrypt").length);
        assertEquals("[pages]", pdf.getParameterNames("overlay")[4]);
    }
}
