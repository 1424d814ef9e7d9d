package org.mozilla.jss.util;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.util.StringUtil;

/**
 * Keeps a list of temporary files and a directory path read from
 * system properties.
 */
public class e
{
    private static ArrayList a;

    /**
     * Deletes the listed files, removing each deleted file from the list.
     */
    public static void a()
    {
        boolean debug = f.b();

        for(int i=0; i < a.size(); i++)
        {
            URI uri = (URI) a.get(i);
            File file = new File(uri);

            if (debug) return;
            if( file.delete() )
            {
                a.remove(i);
            }
        }
    }

    static String b;
    static {
        String[] strings = new String[3];
        int count = 0;
        // packed block; each piece is followed by the length of the next one
        String packed = "";
        int packedLength = "".length();
        char pieceLength = '\u000e';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
            int i = 0;
            do
            {
                chars[i] = (char) (chars[i] ^ (92 ^ (i % 7 == 0 ? 122 : (i % 7 == 1 ? 28 : (i % 7 == 2 ? 115 : (i % 7 == 3 ? 98 : (i % 7 == 4 ? 92 : (i % 7 == 5 ? 11 : 50))))))));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += pieceLength) < packedLength)
            {
                pieceLength = packed.charAt(pos);
                continue;
            }
            break;
        }

        a = new ArrayList();
        b = System.getProperty(strings[2]);
        if( StringUtil.isEmpty(b) )
        {
            b = System.getProperty(strings[0]);
            if( StringUtil.isEmpty(b) )
            {
                throw new RuntimeException(strings[1]);
            }
        }
        if ((! b.endsWith("")) && ( ! b.endsWith("")))
        {
            b += File.separator;
        }
    }
}
