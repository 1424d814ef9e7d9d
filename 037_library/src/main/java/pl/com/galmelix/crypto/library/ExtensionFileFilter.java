package pl.com.galmelix.crypto.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter
{
    final TaskProcessor processor;

    public ExtensionFileFilter(TaskProcessor arg0)
    {
        super();
        processor = arg0;
        String[] arg1 = new String[3];
        arg1[0] = descriptionStrings[1];
        arg1[1] = descriptionStrings[2];
        arg1[2] = descriptionStrings[1+2];
        extensions = arg1;
    }

    @Override
    public String getDescription()
    {
        return descriptionStrings[0];
    }

    @Override
    public boolean accept(File arg0)
    {
        boolean arg5 = false;
        String[] arg6 = TaskProcessor.getMarker();
        if(arg6 == null)
        {
            if(arg0 == null)
                return false;
            if(arg0.getName() == null)
                return false;
            if(arg0.isDirectory())
                return true;
        }
        String arg7 = arg0.getName().toLowerCase();
        if(arg6 != null)
            return false;
        int i = 0;
        while(!arg5)
        {
            if(i >= extensions.length)
                break;
            if(arg7.endsWith(extensions[i]))
                arg5 = true;
            i++;
        }
        return arg5;
    }

    private String extensions[];

    private static final String descriptionStrings[] = {
        "",
        "".intern(),
        "".intern(),
        "".intern()
    };


}
