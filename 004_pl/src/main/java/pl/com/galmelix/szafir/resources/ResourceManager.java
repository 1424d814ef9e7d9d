package pl.com.galmelix.szafir.resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The application's resources: files beside this class (settings, schemas, images) and the
 * text bundles, one per class (named after it) plus the common bundle "Bundle" in this package.
 * A key no bundle holds is given back as it is.
 */
public final class ResourceManager {

    /**
     * The common bundle is resolved as "...resources.Bundle" in this package.
     */
    private static final String COMMON_BUNDLE = ResourceManager.class.getPackage().getName() + ".Bundle";

    private ResourceManager() {
    }

    /**
     * A path without a leading slash is resolved in this class's package.
     */
    public static URL getURLByRelativePath(String path) {
        return ResourceManager.class.getResource(path);
    }

    public static InputStream getInputStreamByRelativePath(String path) {
        return ResourceManager.class.getResourceAsStream(path);
    }

    public static byte[] getBytesByRelativePath(String path) throws IOException {
        InputStream in = getInputStreamByRelativePath(path);
        // A missing resource is reported as an IOException rather than as null.
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; 0 cannot occur with a non-empty buffer.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even if reading fails.
            in.close();
        }
    }

    /** Null where the image is absent. */
    public static ImageIcon getImageByRelativePath(String path) {
        URL url = getURLByRelativePath("image/" + path);
        return url == null ? null : new ImageIcon(url);
    }

    public static String getString(String key) {
        return lookup(COMMON_BUNDLE, key);
    }

    /**
     * The bundle is named after the class, so a nested class's bundle is "Outer$Inner".
     */
    public static String getString(Class<?> owner, String key) {
        return lookup(owner.getName(), key);
    }

    /** The owner's text in the given language (the base bundle where it has none of its own). */
    public static String getString(Class<?> owner, String key, Locale locale) {
        try {
            // With no fallback, a language without its own file gets the base bundle, not the
            // bundle of the default locale. For example, EN with no _en file gives the base texts.
            return ResourceBundle.getBundle(owner.getName(), locale,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT)).getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }

    /** A text of the named bundle in this package, formatted with args where given. */
    public static String getString(String bundle, String key, Object[] args) {
        String text = lookup(ResourceManager.class.getPackage().getName() + "." + bundle, key);
        // Where args are given, MessageFormat treats single quotes as quoting, so a literal
        // apostrophe must be written twice. Without args, placeholders such as "{0}" stay as they
        // are.
        return args == null ? text : MessageFormat.format(text, args);
    }

    /** Log texts stand in the owner's bundle beside its screen texts. */
    public static String getLogMessage(Class<?> owner, String key) {
        return getString(owner, key);
    }

    private static String lookup(String bundle, String key) {
        try {
            // This uses the default locale. A missing bundle or key both give back the key.
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
    }
}
