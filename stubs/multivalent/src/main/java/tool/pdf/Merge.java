// Replacement of the old PDF toolkit, handing the work to iText: joins the pages of the files of a list.
package tool.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import com.pt.io.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Merge
{
    public void merge(FileList files, File outputFile) throws IOException
    {
        try
        {
            Document document = new Document();
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(outputFile));
            document.open();
            for (File file : files)
            {
                PdfReader reader = new PdfReader(file.getPath());
                for (int i = 1; i <= reader.getNumberOfPages(); i++)
                {
                    copy.addPage(copy.getImportedPage(reader, i));
                }
                copy.freeReader(reader);
                reader.close();
            }
            document.close();
        }
        catch (DocumentException e)
        {
            throw new IOException(e);
        }
    }
}
