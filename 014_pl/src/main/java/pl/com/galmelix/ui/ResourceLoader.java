/*
 * Static helpers that find classpath resources through this class's loader: raw bytes, icons, a
 * country-specific URL, and localized strings from resource bundles. Resource prefixes, bundle
 * base names and the fallback language are decoded once in the static block, and every lookup
 * builds its name from them. All string lookups funnel into getStringForClassAndLocale, which can
 * retry an empty result in the fallback locale. RuntimeFlags.isRawMode switches off both the class
 * prefix and that retry.
 */
package pl.com.galmelix.ui;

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

public class ResourceLoader {
    /**
     * Built from strings[1] after decoding, so it must be assigned after the decode calls in the
     * static block.
     */
    private static final Locale fallbackLocale;
    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        // The first call returns the index after its last decoded string, so the second call
        // continues filling from there.
        int count = decodeChunks("", 21, 2, decoded, 0);
        decodeChunks("", 16, 51, decoded, count);
        strings = decoded;
        fallbackLocale = new Locale(strings[1]);
    }

    /**
     * Holds only static methods; the private constructor blocks instances.
     */
    private ResourceLoader() {
    }

    public static URL localizedUrl(String name) {
        final ClassLoader loader = ResourceLoader.class.getClassLoader();
        // The lookup name joins a fixed prefix, the default locale's country code in lower case,
        // and name. An empty country code leaves just the prefix and name.
        return loader.getResource(strings[5] + Locale.getDefault().getCountry().toLowerCase() + "" + name);
    }

    public static byte[] loadBytes(String name) {
        return readBytes(strings[0] + name);
    }

    /**
     * Returns null when the resource can't be found or read, because any exception from the lookup
     * or from FileUtil.loadFile is swallowed.
     */
    public static byte[] readBytes(String name) {
        byte[] bytes = null;
        boolean strictMode = RuntimeFlags.isStrictMode();
        InputStream stream = null;
        try {
            final ClassLoader loader = ResourceLoader.class.getClassLoader();
            stream = loader.getResourceAsStream(name);
            bytes = FileUtil.loadFile(stream);
        } catch (Exception e) {
            // an unreadable resource yields null
        } finally {
            try {
                if (!strictMode || stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
        return bytes;
    }

    private static String simpleName(Class clazz) {
        final String fullName = clazz.getName();
        return fullName.substring(fullName.lastIndexOf("") + 1);
    }

    public static String getString(String key) {
        return getStringForClass(null, key);
    }

    public static String getStringForClass(Class clazz, String key) {
        return getStringForClassAndLocale(clazz, key, null);
    }

    public static String getStringForLocale(String key, Locale locale) {
        return getStringForClassAndLocale(null, key, locale);
    }

    /**
     * ResourceBundle.getBundle and getString throw MissingResourceException for an unknown bundle
     * or key. So the fallback below handles only a key that exists but whose value
     * StringUtil.isEmpty accepts.
     */
    public static String getStringForClassAndLocale(Class clazz, String key, Locale locale) {
        boolean rawMode = RuntimeFlags.isRawMode();
        String resourceName;
        if (!rawMode && clazz != null) {
            // In normal mode the key is qualified by the class's short name, letting several
            // classes share one bundle without key clashes.
            resourceName = simpleName(clazz) + "" + key;
        } else {
            resourceName = "" + key;
        }

        String value;
        // An explicit locale reads bundle strings[6]; with no locale, bundle strings[3] is read
        // for the default locale.
        if (locale != null) {
            value = ResourceBundle.getBundle(strings[6], locale).getString(resourceName);
            if (rawMode) {
                return value;
            }
            if (StringUtil.isEmpty(value)) {
                // Retries from bundle strings[3] in fallbackLocale unless the requested language
                // equals strings[2]. The no-locale branch below compares against strings[1]
                // instead.
                if (!strings[2].equals(locale.getLanguage())) {
                    value = ResourceBundle.getBundle(strings[3], fallbackLocale).getString(resourceName);
                }
            }
        } else {
            value = ResourceBundle.getBundle(strings[3]).getString(resourceName);
            if (rawMode) {
                return value;
            }
            if (StringUtil.isEmpty(value)) {
                if (!strings[1].equals(Locale.getDefault().getLanguage())) {
                    value = ResourceBundle.getBundle(strings[3], fallbackLocale).getString(resourceName);
                }
            }
        }
        return value;
    }

    public static ImageIcon getIcon(String name) {
        return loadIcon(strings[4] + name);
    }

    /**
     * Returns null when the resource is absent. Toolkit.createImage loads lazily, so an unreadable
     * image file is not detected here.
     */
    public static ImageIcon loadIcon(String name) {
        ImageIcon icon = null;
        final ClassLoader loader = ResourceLoader.class.getClassLoader();
        URL url = loader.getResource(name);
        if (url != null) {
            Image image = Toolkit.getDefaultToolkit().createImage(url);
            if (image != null) {
                icon = new ImageIcon(image);
            }
        }
        return icon;
    }

    // Decodes a sequence of chunks: the first has the given length, each following one is preceded by its length.
    private static int decodeChunks(String data, int firstLength, int key, String[] out, int start) {
        int pos = 0;
        int chunkLength = firstLength;
        while (true) {
            out[start++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= data.length()) {
                return start;
            }
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Same period-seven mask cycle as the other classes, with its own mask values.
            switch (i % 7) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 6;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
