// Replacement of the old PDF toolkit, handing the work to iText: the files named, those the filter accepts, in order.
package com.pt.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileList extends ArrayList<File>
{
    private static final long serialVersionUID = 1L;

    public FileList(String[] names, FileFilter filter)
    {
        for (int i = 0; i < names.length; i++)
        {
            File file = new File(names[i]);
            if (filter.accept(file)) add(file);
        }
    }
}
