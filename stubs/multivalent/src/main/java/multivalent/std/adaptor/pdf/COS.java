// Replacement of the old PDF toolkit, handing the work to iText: the filter that takes PDF files.
package multivalent.std.adaptor.pdf;

import java.io.File;
import java.io.FileFilter;

public class COS
{
    public static final FileFilter FILTER = new FileFilter()
    {
        public boolean accept(File file)
        {
            return file.getName().toLowerCase().endsWith(".pdf");
        }
    };
}
