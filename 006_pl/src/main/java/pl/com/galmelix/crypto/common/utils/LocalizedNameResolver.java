/*
 * Maps a URI to a display name. It takes the tail of the URI's path and looks it up, in lower
 * case, in a resource bundle loaded once when the class is initialized. Names not in the bundle
 * become STRINGS[1] followed by the tail in upper case.
 */
package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedNameResolver
{
    private static ResourceBundle bundle;
    private static final String[] STRINGS;

    static
    {
        String[] decoded = new String[2];
        decode(decoded, 0, "", '$', 123);
        STRINGS = decoded;
        // If no bundle exists for this base name, getBundle throws and class initialization fails.
        bundle = ResourceBundle.getBundle(STRINGS[0]);
    }

    // Napisy zapisane są zaszyfrowane, kolejne poprzedzone swoją długością
    private static int decode(String[] target, int index, String data, int firstLength, int key)
    {
        // Same length-prefixed XOR scheme as above, with this class's own masks.
        int[] masks = {103, 97, 120, 53, 81, 72, 66};
        int position = 0;
        int length = firstLength;
        while (true)
        {
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do
            {
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
                i++;
            }
            while (i < chars.length);
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length())
            {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
    }

    public static String getLocalizedName(URI uri)
    {
        // getPath returns null for opaque URIs, so callers must pass a hierarchical URI.
        String path = uri.getPath();
        String attributeName = path.substring(path.lastIndexOf("") + 1, path.length());
        String localizedName = "";

        try
        {
            // The tail is lowercased before lookup, so bundle keys must be stored in lower case.
            localizedName = bundle.getString(attributeName.toLowerCase());
        }
        catch (MissingResourceException e)
        {
            // A missing key gives a fallback name built from the uppercased tail, so no exception
            // reaches the caller.
            localizedName = STRINGS[1] + attributeName.toUpperCase() + "";
        }
        return localizedName;
    }
}
