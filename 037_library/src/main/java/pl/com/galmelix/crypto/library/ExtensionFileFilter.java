/*
 * Swing file-chooser filter that accepts directories and files whose lower-cased name ends with
 * one of three suffixes. The suffixes come from a constant table whose entry 0 is the description.
 * When TaskProcessor's marker is non-null, accept returns false without checking any suffix.
 */
package pl.com.galmelix.crypto.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter
{
    final TaskProcessor processor;

    public ExtensionFileFilter(TaskProcessor taskProcessor)
    {
        super();
        processor = taskProcessor;
        // Entries 1 to 3 of the table become the suffixes; entry 0 stays for getDescription.
        String[] suffixes = new String[3];
        suffixes[0] = descriptionStrings[1];
        suffixes[1] = descriptionStrings[2];
        suffixes[2] = descriptionStrings[1+2];
        extensions = suffixes;
    }

    @Override
    public String getDescription()
    {
        return descriptionStrings[0];
    }

    @Override
    public boolean accept(File file)
    {
        boolean accepted = false;
        String[] marker = TaskProcessor.getMarker();
        if(marker == null)
        {
            if(file == null)
                return false;
            if(file.getName() == null)
                return false;
            if(file.isDirectory())
                return true;
        }
        // Only the file name is lower-cased; the suffixes are compared as stored.
        String lowerName = file.getName().toLowerCase();
        if(marker != null)
            return false;
        int i = 0;
        // Stops at the first match: if suffix 1 matches, suffixes 0 and 1 are tested and the loop
        // exits with accepted true.
        while(!accepted)
        {
            if(i >= extensions.length)
                break;
            if(lowerName.endsWith(extensions[i]))
                accepted = true;
            i++;
        }
        return accepted;
    }

    private String extensions[];

    private static final String descriptionStrings[] = {
        "",
        "".intern(),
        "".intern(),
        "".intern()
    };


}
