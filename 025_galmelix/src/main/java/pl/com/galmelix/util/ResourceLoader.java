package pl.com.galmelix.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * 
 * <p>
 * Przyk³ad wykorzystania:
 * </p>
 * 
 * <pre>
 * ResourceLoader resLoader = new ResourceLoader(&quot;Texts&quot;, &quot;&quot;, 20, 60 * 1000);
 * JLabel label = new JLabel();
 * label.setText(resLoader.getString(&quot;example&quot;));
 * label.setIcon(resLoader.getIcon(&quot;example.gif&quot;));
 * </pre>
 * 
 * <p>
 * Plik <code>Texts.properties</code> gdzieœ w classpath:
 * </p>
 * 
 * <pre>
 * .example=Przyk³adowy tekst.
 * </pre>
 * 
 */
public class ResourceLoader {
    
    /** ResourceBundle */
    private ResourceBundle bundle;
    
    /** Prefixowana nazwa pakietu */
    private String packagePrefix;
    
    /** Cache ikon */
    private SimpleCache cache;
    
    /**
     * Tworzy ResourceLoader dla domyœlnej ResourceBundle
     * 
     * @param baseName
     *            Bazowa nazwa pliku properties
     * @param packageName
     *            Nazwa pakietu (do metod pobieraj¹cych
     *            ikony)
     * @param size
     *            Maksymalna liczba ikon w cache
     * @param timeToLive
     *            Czas ¿ycia ikony w cache
     */
    public ResourceLoader(String baseName, String packageName,
        int size, long timeToLive) {
        this(baseName, packageName, size, timeToLive, null);
    }
    
    /**
     * Tworzy ResourceLoader
     * 
     * @param baseName
     *            Bazowa nazwa pliku properties
     * @param packageName
     *            Nazwa pakietu (do metod pobieraj¹cych
     *            ikony)
     * @param size
     *            Maksymalna liczba ikon w cache
     * @param timeToLive
     *            Czas ¿ycia ikony w cache
     * @param locale
     *            Lokalizacja
     */
    public ResourceLoader(String baseName, String packageName,
        int size, long timeToLive, Locale locale) {
        if (locale != null) {
            bundle = ResourceBundle.getBundle(baseName, locale);
        } else {
            bundle = ResourceBundle.getBundle(baseName);
        }
        this.packagePrefix = packageName;
        this.cache = new SimpleCache(size, timeToLive);
    }
    
    /**
     * Wycina nazwê klasy bez nazwy pakietu
     * 
     * @param source
     *            Uchwyt klasy
     * @return Nazwa klasy bez nazwy pakietu
     */
    private String simpleClassName(Class<?> source) {
        String name = source.getName();
        return name.substring(name.lastIndexOf(".") + 1);
    }
    
    /**
     * Pobiera z resource-bundle ³añcuch ogólny o kluczu w
     * postaci .klucz.
     * 
     * @param key
     *            Nazwa klucza do szukanego ³añcucha w
     *            resource-bundle.
     * @return Szukany ³añcuch.
     */
    public String getString(String key) {
        return getStringFor(null, key);
    }
    
    /**
     * Zwraca ³añcuchy przypisane kluczom w postaci
     * NazwaKlasy.klucz lub .klucz dla komunikatów ogólnych.
     * 
     * @param clazz
     *            Klasa bazowa klucza.
     * @param key
     *            Klucz do przypisanego mu w resource-bundle
     *            ³añcucha.
     * @return Szukany ³añcuch.
     */
    public String getStringFor(Class<?> clazz, String key) {
        if (clazz != null) {
            String text = simpleClassName(clazz) + "." + key;
            return bundle.getString(text);
        } else {
            String text = "." + key;
            return bundle.getString(text);
        }
    }
    
    /**
     * Pobiera ikonê z plików resources i umieszcza j¹ w cache.
     * 
     * @param name
     *            Nazwa pliku ikony do pobrania.
     * @return Wczytana ikona lub null gdy nie znaleziono pliku.
     */
    public ImageIcon getIcon(String name) {
        // Sprawdzam czy ikona jest w cache
        ImageIcon ret = (ImageIcon) cache.get(name);
        if (ret == null) {
            // ikony nie ma w cache, wiêc jej szukam
            ClassLoader l = ResourceLoader.class.getClassLoader();
            URL path = l.getResource(name);
            if (path != null) {
                Image image =
                    Toolkit.getDefaultToolkit().createImage(path);
                if (image != null) {
                    ret = new ImageIcon(image);
                    // Umieszczam ikonê w cache
                    cache.put(name, ret);
                }
            }
        }
        return ret;
    }
    
    /**
     * Pobiera prefixowan¹ ikonê z plików resources i umieszcza
     * j¹ w cache.
     * 
     * @see getIcon(String name)
     * 
     * @param name
     *            Nazwa pliku ikony do pobrania bez prefixu.
     * @return Wczytana ikona lub null gdy nie znaleziono
     *         pliku.
     */
    public ImageIcon getPrefixedIcon(String name) {
        return getIcon(packagePrefix + name);
    }
    
    /**
     * Czyta zasób jako barray
     * 
     * @param cl
     *            Klasa
     * @param name
     *            Nazwa zasobu
     * @return Dane pliku
     * @throws IOException
     *             B³¹d odczytu
     */
    public static byte[] readResource(Class<?> cl, String name)
        throws IOException {
        InputStream in = null;
        try {
            in = cl.getResourceAsStream(name);
            return FileUtil.loadFile(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    /**
     * Kopiuje zasób do pliku
     * 
     * @param cl
     *            Klasa
     * @param name
     *            Nazwa zasobu
     * @param file
     *            Plik wyjœciowy
     * @throws IOException
     *             B³¹d zapisu
     */
    public static void copyResource(Class<?> cl, String name,
        File file) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = cl.getResourceAsStream(name);
            out = new FileOutputStream(file);
            FileUtil.copy(in, out);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }
}
