// Replacement of the old PDF toolkit, handing the work to iText: writes a fully compressed copy of a PDF,
// its images re-encoded as JPEG when fjpeg_ is set.
package tool.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import multivalent.std.adaptor.pdf.PDFReader;

public class Compress
{
    private PDFReader pdfr_;
    private boolean fjpeg_;

    public Compress(PDFReader pdfr)
    {
        pdfr_ = pdfr;
    }

    public void writeFile(File file) throws IOException
    {
        for (int i = 1; i < pdfr_.getXrefSize(); i++)
        {
            PdfObject object = pdfr_.getPdfObject(i);
            if (!(object instanceof PRStream)) continue;
            PRStream stream = (PRStream)object;
            if (fjpeg_ && PdfName.IMAGE.equals(stream.get(PdfName.SUBTYPE))) toJpeg(stream);
            // an unfiltered stream is deflated, but for the XMP metadata, which iText reads as text on writing
            if (stream.get(PdfName.FILTER) == null && !PdfName.METADATA.equals(stream.get(PdfName.TYPE))) stream.setData(PdfReader.getStreamBytesRaw(stream));
        }
        pdfr_.removeUnusedObjects();
        try
        {
            PdfStamper stamper = new PdfStamper(pdfr_, new FileOutputStream(file), PdfWriter.VERSION_1_5);
            stamper.setFullCompression();
            stamper.close();
        }
        catch (DocumentException e)
        {
            throw new IOException(e);
        }
    }

    /** Re-encodes an 8 bit RGB or grey image, plain or deflated, as JPEG; other images stay as they are. */
    private void toJpeg(PRStream stream) throws IOException
    {
        PdfObject filter = stream.get(PdfName.FILTER);
        PdfObject colorSpace = stream.get(PdfName.COLORSPACE);
        boolean rgb = PdfName.DEVICERGB.equals(colorSpace);
        if (filter != null && !PdfName.FLATEDECODE.equals(filter)) return;
        if (!rgb && !PdfName.DEVICEGRAY.equals(colorSpace)) return;
        if (stream.getAsNumber(PdfName.BITSPERCOMPONENT).intValue() != 8) return;

        int width = stream.getAsNumber(PdfName.WIDTH).intValue();
        int height = stream.getAsNumber(PdfName.HEIGHT).intValue();
        BufferedImage image = new BufferedImage(width, height, rgb ? BufferedImage.TYPE_3BYTE_BGR : BufferedImage.TYPE_BYTE_GRAY);
        image.getRaster().setDataElements(0, 0, width, height, PdfReader.getStreamBytes(stream));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);

        stream.setData(jpeg.toByteArray(), false);
        stream.put(PdfName.FILTER, PdfName.DCTDECODE);
        stream.remove(PdfName.DECODEPARMS);
    }
}
