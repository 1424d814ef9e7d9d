/*
 * Static helpers that find classpath resources and localized text. Paths are built by putting
 * entries from a string table in front of names; the static initializer unpacks that table once
 * and also builds FALLBACK_LOCALE. Every lookup uses this class's own class loader. All text
 * methods end in getScopedTextForLocale, which can prefix the key with a class name and falls back
 * to FALLBACK_LOCALE when the first bundle gives an empty value. The resource readers return null
 * instead of throwing when data can't be found or read.
 */
package pl.com.galmelix.gui;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

public class Resources
{
    private Resources()
    {
        // This class contains only static methods
    }
    private static final Locale FALLBACK_LOCALE;
    private static final String strings[];

    static
    {
        // unpack the encoded string table (two packed blocks)
        int[] mask = { 53, 77, 41, 45, 2, 15, 26 };
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        char partLength = '\u001a';
        // The table comes from two packed blocks. When the first runs out, lastBlock switches to a
        // second block with its own first part length and XOR key, and the loop stops after that
        // block.
        int key = 55;
        boolean lastBlock = false;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do
            {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packed.length())
            {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            packed = "";
            partLength = '#';
            pos = -1;
            key = 124;
            lastBlock = true;
        }
        strings = decoded;
        // This runs after the table is filled, because its language comes from the last decoded
        // entry.
        FALLBACK_LOCALE = new Locale(strings[6]);
    }

    public static URL getLocalizedResource(String name) {
        // getCountry can return an empty code when the default locale names no country.
        String country = Locale.getDefault().getCountry();
        String res = strings[4] + country.toLowerCase() + "" + name;
        return Resources.class.getClassLoader().getResource(res);
    }
    
    /**
     * Read resource as byte array
     * @param name    name of resource to read
     * @return        resource data as byte array
     */
    public static byte[] readDataResource(String name) {
        return readResourceBytes(strings[1] + name);
    }

    /**
     * Any exception while opening or reading is swallowed, so callers get null for a missing or
     * unreadable resource and must check for it. The stream is still closed in finally.
     */
    public static byte[] readResourceBytes(String name)
    {
        byte[] data = null;
        InputStream inp = null;
        try
        {
            inp = Resources.class.getClassLoader().getResourceAsStream(
                name);
            data = FileUtil.loadFile(inp);
        }
        catch (Exception e) {}
        finally
        {
            if (inp != null)
            {
                try
                {
                    inp.close();
                }
                catch (IOException e) {}
            }
        }
        return data;
    }

    private static String simpleClassName(Class clazz) {
        String className = clazz.getName();
        return className.substring(className.lastIndexOf("")+1);
    }
    public static String getText(String key) {
        return getScopedText(null, key);
    }
    public static String getScopedText(Class clazz, String key) {
        return getScopedTextForLocale(clazz, key, null);
    }
    public static String getTextForLocale(String key, Locale locale) {
        return getScopedTextForLocale(null, key, locale);
    }
    /**
     * ResourceBundle.getString throws MissingResourceException for an absent key, so the fallbacks
     * below cover only keys whose value is empty, not keys that are missing.
     */
    public static String getScopedTextForLocale(Class clazz, String key, Locale locale) {
        if (clazz!=null)
            key = simpleClassName(clazz) + "" + key; 
        else
            key = "" + key;
        if (locale!=null)
        {
            String text =
                ResourceBundle.getBundle(strings[5], locale).getString(key);
            if (!StringUtil.isEmpty(text))
                return text;
            // With an explicit locale, the first lookup uses the strings[5] bundle but the
            // fallback uses strings[3] in FALLBACK_LOCALE. The empty text is returned unchanged
            // only when the requested language equals strings[2].
            if (!strings[2].equals(locale.getLanguage()))
                return ResourceBundle.getBundle(strings[3], FALLBACK_LOCALE).getString(key);
            else
                return text;
        }
        else
        {
            String text =
                ResourceBundle.getBundle(strings[3]).getString(key);
            if (!StringUtil.isEmpty(text))
                return text;
            // Without a locale the default locale is used, and the fallback is skipped when the
            // default language already equals strings[6], the language FALLBACK_LOCALE was built
            // from.
            if (!strings[6].equals(Locale.getDefault().getLanguage()))
                return ResourceBundle.getBundle(strings[3], FALLBACK_LOCALE).getString(key);
            else
                return text;
        }
    }
    public static ImageIcon loadIcon(String name)
    {
        return loadIconFromPath(strings[0] + name);
    }

    public static ImageIcon loadIconFromPath(String path)
    {
        ImageIcon icon = null;

        URL url = Resources.class.getClassLoader().
            getResource(path);
        // A missing resource gives a null icon instead of an exception.
        if (url != null)
        {
            Image image = Toolkit.getDefaultToolkit().
                createImage(url);
            if (image != null)
            {
                icon = new ImageIcon(image);
            }
        }
        return icon;
    }
}
