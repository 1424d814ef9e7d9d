/*
 * Looks up class-path resources: raw bytes, icons, country-specific files and localized strings.
 * The static block fills resourceKeys from two encoded blocks, each XOR-ed with its own key, and
 * builds the fallback locale from the last entry. Every lookup goes through the class loader of
 * Resources, so paths are relative to the class-path root. getString builds the bundle key and
 * reads the bundle for the given or default locale. When the result is empty, it retries with the
 * fallback locale unless the current language matches a decoded language code.
 */
package pl.com.galmelix.swing;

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

/**
 * Dostęp do zasobów zakodowanych w jarze/klasach.
 * 
 */
public class Resources {
	
	private static final Locale fallbackLocale;
	/**
	 * Use by index: 0 is the byte-resource prefix, 1 and 4 are bundle names, 2 is the
	 * country-resource prefix, 3 is the icon prefix, and 5 and 6 are language codes checked before
	 * falling back; 6 also names the fallback locale.
	 */
	private static final String[] resourceKeys;
	static {
		final String[] keys = new String[7];
		int index = 0;
		// Two encoded blocks; each part after the first is preceded by its length
		// and every part is XOR-ed with its block key
		String s = "";
		int length = "".length();
		int partLength = 21;
		int pos = -1;
		int blockKey = 100;
		boolean lastBlock = false;
		while (true) {
			pos++;
			final char[] chars = s.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 63;
					break;
				}
				chars[i] = (char) (chars[i] ^ (blockKey ^ mask));
				i++;
			} while (i < chars.length);
			keys[index++] = new String(chars).intern();
			pos += partLength;
			// When the first block's text is used up, the loop restarts on the second block with
			// its own key and first part length, and after the second block it stops.
			if (pos < length) {
				partLength = s.charAt(pos);
			} else if (!lastBlock) {
				s = "";
				length = "".length();
				partLength = 2;
				pos = -1;
				blockKey = 96;
				lastBlock = true;
			} else {
				break;
			}
		}
		
		resourceKeys = keys;
		// Built after the loop because it needs the last decoded entry.
		fallbackLocale = new Locale(resourceKeys[6]);
	}
	
    private Resources() {
    }
    
    public static URL getCountryResource(String resource) {
    	// The default locale's country code is lowercased and placed between the prefix and the
    	// resource name, so the result depends on the JVM default locale at call time; a missing
    	// resource gives null.
    	final String country = Locale.getDefault().getCountry();
    	return Resources.class.getClassLoader().getResource(resourceKeys[2] + country.toLowerCase() + "" + resource);
    }

    public static byte[] getBytes(String resource) {
    	return readBytes(resourceKeys[0] + resource);
    }
    
    /**
     * Wczytuje dane z zasobu.
     * @param path ścieżka do zasobu
     * @return dane lub null, jeżeli nie ma takich danych
     */
    public static byte[] readBytes(String path) {
    	// Stays null when the resource is missing or loading throws, because the exception is
    	// caught and ignored, so callers must check for null.
    	byte[] result = null;
    	InputStream is = null;
    	try {
    		is = Resources.class.getClassLoader().getResourceAsStream(path);
    		result = FileUtil.loadFile(is);
    		
    	} catch (Exception e) {
    		
    	} finally {
    		// The stream is closed here whether or not loading succeeded, and close failures are
    		// ignored.
    		if (is != null) {
	    		try {
					is.close();
				} catch (IOException e) {
				}
    		}
    	}
		return result;
    }
    
    /**
     * Generuje klucz z nazwy klasy.
     * 
     * @param clazz klasa
     * @return fragment klucza
     */
    private static String getClassKey(Class clazz) {
    	final String cname = clazz.getName();
    	final int from = cname.lastIndexOf("");
    	return cname.substring(from + 1);
    }
    
    public static String getString(String key) {
    	return getString((Class) null, key);
    }

    public static String getString(Class clazz, String key) {
    	return getString(clazz, key, null);
    }
    
    public static String getString(String key, Locale locale) {
    	return getString(null, key, locale);
    }
    
    public static String getString(Class clazz, String key, Locale locale) {
		String result;
    	// With a class, the key gets a class-derived prefix, so different classes can reuse the
    	// same short key.
    	if (clazz != null) {
    		key = getClassKey(clazz) + "" + key;
    	} else {
    		key = "" + key;
    	}
    	if (locale != null) {
	    	final String[] keys = resourceKeys;
    		final String bundleName = keys[1];
			result = ResourceBundle.getBundle(bundleName, locale).getString(key);
			// The fallback covers only values that StringUtil.isEmpty reports as empty; an absent
			// key makes ResourceBundle.getString throw MissingResourceException before this check.
			// Here the fallback reads the bundle at index 4 and is skipped when the locale's
			// language equals entry 5.
			if (StringUtil.isEmpty(result) && !keys[5].equals(locale.getLanguage())) { // fallback
				result = ResourceBundle.getBundle(keys[4], fallbackLocale).getString(key);
			}
		} else {
	    	final String[] keys = resourceKeys;
    		final String bundleName = keys[4];
    		result = ResourceBundle.getBundle(bundleName).getString(key);
			// Without a locale, both reads use the same bundle, and the fallback is skipped when
			// the default language already equals the fallback language code.
			if (StringUtil.isEmpty(result) && !keys[6].equals(Locale.getDefault().getLanguage())) { // fallback
				result = ResourceBundle.getBundle(bundleName, fallbackLocale).getString(key);
			}
    	}
		return result;
    }

    public static ImageIcon getIcon(String resource) {
    	return loadIcon(resourceKeys[3] + resource);
    }
    
    /**
     * Wczytuje obrazek ikony.
     * 
     * @param path ścieżka do zasobu z ikoną
     * @return ikona lub null, jeżeli nie ma takich danych
     */
    public static ImageIcon loadIcon(String path) {
    	ImageIcon icon = null;
        // A missing path gives a null URL and so a null icon; createImage does not read the pixels
        // here, so an unreadable image file still yields an icon.
        URL imgURL = Resources.class.getClassLoader().getResource(path);
        if (imgURL != null) {
        	Image img = Toolkit.getDefaultToolkit().createImage(imgURL);
        	if (img != null) {
        		icon = new ImageIcon(img);
        	}
        }
		return icon;
    }
}
