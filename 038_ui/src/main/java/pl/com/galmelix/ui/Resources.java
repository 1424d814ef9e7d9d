package pl.com.galmelix.ui;

import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Utility for loading images, i18n messages, etc.
 *
 */
public class Resources {

    private static final String[] strings;

    /** Fallback locale */
    private final static Locale fallbackLocale;

    // Decodes the string table; the strings come in two blocks with different keys
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        int xorKey = 47;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 74;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001a';
            pos = -1;
            xorKey = 10;
            lastPart = true;
        }
        strings = decoded;
        fallbackLocale = new Locale(strings[2]);
    }

    private Resources() {
        /* nothing here */
    }

    public static URL findUrl(String res) {
        final String languageCode = Locale.getDefault().getCountry();
        final StringBuilder builder = new StringBuilder();
        builder.append(strings[1]);
        builder.append(languageCode.toLowerCase());
        builder.append("");
        builder.append(res);

        String path = builder.toString();
        return Resources.class.getClassLoader().getResource(path);
    }

    public static byte[] loadBytes(String resName) {
        final StringBuilder builder = new StringBuilder();
        builder.append(strings[6]);
        builder.append(resName);

        return readBytes(builder.toString());
    }

    public static byte[] readBytes(String name) {
        boolean flag = ConfigLoader.primaryFlag();
        byte[] data = null;
        InputStream source = null;
        try {
            source = Resources.class.getClassLoader().getResourceAsStream(name);
            data = FileUtil.loadFile(source);
        } catch (Exception e) {
            /* Nothing to do */
        } finally {
            try {
                // the null check is only made while the flag is set
                if (!flag || source != null) {
                    source.close();
                }
            } catch (java.io.IOException e) {
            }
        }
        return data;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static String prefixOf(Class type) {
        String name = type.getName();
        return name.substring(name.lastIndexOf("") + 1);
    }

    public static String getMessage(String key) {
        return getMessage(null, key);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static String getMessage(Class cls, String key) {
        return getMessage(cls, key, null);
    }

    public static String getMessage(String key, Locale locale) {
        return getMessage(null, key, locale);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static String getMessage(Class cls, String key, Locale locale) {
        boolean flag = ConfigLoader.primaryFlag();
        if (flag && cls != null) {
            key = prefixOf(cls) + "" + key;
        } else {
            key = "" + key;
        }
        String ret = "";

        if (locale != null) {
            String package_ = strings[3];
            // Get bundle by specific locale
            ResourceBundle bundle2 = ResourceBundle.getBundle(package_, locale);
            ret = bundle2.getString(key);
            if (flag && StringUtil.isEmpty(ret) && !strings[0].equals(locale.getLanguage())) {
                // Get fallback message bundle
                bundle2 = ResourceBundle.getBundle(strings[4], fallbackLocale);
                ret = bundle2.getString(key);
            }
        } else {
            String package_ = strings[4];
            // Use default locale
            ResourceBundle bundle1 = ResourceBundle.getBundle(package_);
            ret = bundle1.getString(key);
            if (flag && StringUtil.isEmpty(ret) && !strings[0].equals(Locale.getDefault().getLanguage())) {
                // Get fallback message bundle
                bundle1 = ResourceBundle.getBundle(strings[4], fallbackLocale);
                ret = bundle1.getString(key);
            }
        }
        return ret;
    }

    public static ImageIcon getIcon(String name) {
        String path = strings[5] + name;
        return loadIcon(path);
    }

    public static ImageIcon loadIcon(String path) {
        ImageIcon icon = null;
        java.net.URL url = Resources.class.getClassLoader().getResource(path);
        if (url != null) {
            java.awt.Image image = Toolkit.getDefaultToolkit().createImage(url);
            if (image != null) {
                icon = new ImageIcon(image);
            }
        }
        return icon;
    }
}
