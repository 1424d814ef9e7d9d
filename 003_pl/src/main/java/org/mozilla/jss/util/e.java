package org.mozilla.jss.util;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.util.StringUtil;

public class e {

    private static ArrayList a;

    static String b;

    static {
        // Decodes the string table from a masked blob of length-prefixed chunks
        String[] strings = new String[3];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '\u000e';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0:
                        salt = 74;
                        break;
                    case 1:
                        salt = 47;
                        break;
                    case 2:
                        salt = 67;
                        break;
                    case 3:
                        salt = 42;
                        break;
                    case 4:
                        salt = 6;
                        break;
                    case 5:
                        salt = 98;
                        break;
                    default:
                        salt = 88;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (84 ^ salt));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }

        a = new ArrayList<>();
        b = System.getProperty(strings[1]);
        if (StringUtil.isEmpty(b))
            b = System.getProperty(strings[0]);

        if (StringUtil.isEmpty(b)) {
            throw new RuntimeException(strings[2]);
        }
        if (!b.endsWith("") && !b.endsWith("")) {
            b = b + File.separator;
        }
    }

    public static void a() {
        int[] flags = f.b();
        for (int i = 0; i < a.size(); ) {
            URI uri = (URI) a.get(i);
            File file = new File(uri);
            if (flags == null) break;
            boolean delete = file.delete();
            // A removed entry shifts the next one into the current index
            if (delete) a.remove(i);
            else ++i;
        }
    }
}
