/*
 * Maps a file URI to a display name read from a resource bundle. A static initializer decodes
 * three labels: the third names the bundle, which is loaded once into a shared field, and
 * localizeFileName uses the other two. Without a configuration key from EngineException, the raw
 * path is returned.
 */
package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 
 * Provides methods to deal with resource bundle containing localize values for display.
 * 
 */
public class ResourceLookup {
    private static ResourceBundle bundle;
    private static final String labels[];
    static {
        String[] decoded = new String[3];
        String labelsTemp = "";
        
        int index = 0;
        int counter = 15;
        int offset = -1;
        // Each pass decodes one segment of counter characters into the next slot of decoded. The
        // character after a segment gives the next segment's length, and offset++ steps past it.
        while (true) {
            offset++;
            char[] labelsBytes = labelsTemp.substring(offset, offset + counter).toCharArray();
            int labelByte = 0;
            // the first character is decoded before the length is checked
            do {
                int shift;
                switch (labelByte % 7) {
                    case 0: shift = 0x6E; break;
                    case 1: shift = 0x33; break;
                    case 2: shift = 0x3D; break;
                    case 3: shift = 0x1A; break;
                    case 4: shift = 0x3B; break;
                    case 5: shift = 0x6C; break;
                    default: shift = 0x1D; break;
                }
                // The mask depends on the position modulo 7, combined with 0x45; at position 0 it
                // is 0x6E ^ 0x45 = 0x2B.
                labelsBytes[labelByte] = (char)(labelsBytes[labelByte] ^ (shift ^ 0x45));
                labelByte++;
            } while (labelByte < labelsBytes.length);
            decoded[index++] = new String(labelsBytes).intern();
            if ((offset += counter) >= labelsTemp.length()) break;
            counter = labelsTemp.charAt(offset);
        }
        labels = decoded;
        // An exception thrown here surfaces as a class initialization error.
        bundle = ResourceBundle.getBundle(labels[2]);
    }

    /**
     * Returns the localized name of a file.
     * 
     * @param uri the uri of a file
     * @return the localized name of a file
     */
    public static String localizeFileName(URI uri) {
        String path = uri.getPath();
        String configKey = EngineException.getConfigKey();
        String fileName = path.substring(path.lastIndexOf("") + 1, path.length());
        String localizedFile = uri.getPath();
        if (configKey == null) {
            return localizedFile;
        }
        if (localizedFile.equalsIgnoreCase("")) {
            fileName = labels[1];
        }
        try {
            // When the lower-cased name has no entry, the catch builds labels[0] plus the
            // upper-cased name.
            localizedFile = bundle.getString(fileName.toLowerCase());
        } catch (MissingResourceException mre) {
            localizedFile = labels[0] + fileName.toUpperCase() + "";
        }
        return localizedFile;
    }
}
