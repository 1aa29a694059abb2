// Replacement of the old PDF toolkit, handing the work to iText: a PDF file opened for reading.
package multivalent.std.adaptor.pdf;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

public class PDFReader extends PdfReader
{
    public PDFReader(File file) throws IOException
    {
        super(file.getPath());
    }

    public int getPageCnt()
    {
        return getNumberOfPages();
    }
}
