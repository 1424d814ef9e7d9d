/*
 * Selects stale session directories from a listing for TempFileCache's startup cleanup, which
 * deletes their old contents and then the directories. A directory is stale when its name starts
 * with a prefix decoded at class load, it is not the current session directory, and it was last
 * modified before the cutoff.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class StaleFileFilter implements FileFilter
{

    /**
     * Exclusive bound: a directory modified exactly at this instant is kept.
     */
    final Date cutoff;
	private static final String prefix;

    StaleFileFilter(Date date) {
        cutoff = date;
    }

    @Override
    public boolean accept(File file) {
        String as[] = DataReader.getState();
        Date date = new Date(file.lastModified());
        boolean flag = file.isDirectory();
        // With no state from DataReader, any directory is accepted, whatever its name or age.
        if(as == null)
            return flag;
        if(!flag || !file.getName().startsWith(prefix))
            return false;
        // The directory of the current session is never stale.
        if(file.getName().equalsIgnoreCase(TempFileCache.getSessionDir().getName()))
            return false;
        return date.before(cutoff);
    }

    // Decodes the directory name prefix.
    static
    {
        char ac[] = "".toCharArray();
        int i = 0;
        do
        {
            int mask;
            switch(i % 7)
            {
            case 0:
                mask = 42;
                break;

            case 1:
                mask = 70;
                break;

            case 2:
                mask = 98;
                break;

            case 3:
                mask = 75;
                break;

            case 4:
                mask = 120;
                break;

            case 5:
                mask = 66;
                break;

            default:
                mask = 53;
                break;
            }
            // Each char is XORed with 98 combined with a mask that repeats every seven positions.
            ac[i] = (char)(ac[i] ^ (98 ^ mask));
            i++;
        } while(i < ac.length);
        prefix = (new String(ac)).intern();
    }
}
