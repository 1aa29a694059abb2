// Replacement of the old PDF toolkit, handing the work to iText: writes the pages of a range, such as
// "1,2,4", to NAME-x.pdf in a folder.
package tool.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import multivalent.std.adaptor.pdf.PDFReader;

public class Split
{
    private PDFReader pdfr_;
    private String range;

    public Split(File file)
    {
    }

    public void setRange(String range)
    {
        this.range = range;
    }

    private void writeInteractive(File folder, String name) throws IOException, DocumentException
    {
        pdfr_.selectPages(range);
        new PdfStamper(pdfr_, new FileOutputStream(new File(folder, name + "-x.pdf"))).close();
    }
}
