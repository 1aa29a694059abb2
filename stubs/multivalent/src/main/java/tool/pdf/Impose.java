// Replacement of the old PDF toolkit, handing the work to iText: lays columns x rows pages, scaled down,
// on each sheet of the first page's size.
package tool.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import multivalent.std.adaptor.pdf.PDFReader;

public class Impose
{
    private PDFReader pdfr_;
    private int columns;
    private int rows;

    public Impose(PDFReader pdfr)
    {
        pdfr_ = pdfr;
    }

    public void setDimensions(int columns, int rows)
    {
        this.columns = columns;
        this.rows = rows;
    }

    public void writeFile(File file) throws IOException
    {
        Rectangle sheet = pdfr_.getPageSize(1);
        float cellWidth = sheet.getWidth() / columns;
        float cellHeight = sheet.getHeight() / rows;
        try
        {
            Document document = new Document(sheet);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            PdfContentByte content = writer.getDirectContent();
            for (int i = 0; i < pdfr_.getNumberOfPages(); i++)
            {
                int cell = i % (columns * rows);
                if (i > 0 && cell == 0) document.newPage();
                PdfImportedPage page = writer.getImportedPage(pdfr_, i + 1);
                float scale = Math.min(cellWidth / page.getWidth(), cellHeight / page.getHeight());
                // cells fill each row from the top left
                content.addTemplate(page, scale, 0, 0, scale, cell % columns * cellWidth,
                                    sheet.getHeight() - (cell / columns + 1) * cellHeight);
            }
            document.close();
        }
        catch (DocumentException e)
        {
            throw new IOException(e);
        }
    }
}
