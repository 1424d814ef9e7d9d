package pl.com.galmelix.crypto.common.utils;

import java.net.URI;

public class LocalizedNames {

    private static java.util.ResourceBundle bundle = null;

    public static String localizedName(URI name)
    {
        String n = name.getPath();
        n = n.substring(n.lastIndexOf("")+1, n.length());

        try{
            if (name.getPath().equalsIgnoreCase("")) n = labels[0];
            return bundle.getString(n.toLowerCase());
        } catch(java.util.MissingResourceException ex) {
            return labels[1]+ n.toUpperCase() +"";
        }
    }

    /**************************************************************************/
    /*******  labels            **********************************************/
    /**************************************************************************/

    private static final String[] labels;
    static{
        // XOR-encoded block of length-prefixed chunks
        String[] decoded = new String[3];
        int count = 0;
        String blob = "";
        int chunkLength = '\u0003';
        int pos = -1;
        int key = 123;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blob.length()) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;

        bundle = java.util.ResourceBundle.getBundle(labels[2]);
    }

}
