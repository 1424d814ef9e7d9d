package pl.com.galmelix.io;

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
 * Wrapper for {@link ResourceBundle} providing convenient ways to access resources.
 */
public class BundleResources {
  
  private String basePath = null;
  private ResourceBundle bundle = null;
  private ExpiringCache iconCache = null;

  public BundleResources(String bundleName, String basePath, int iconCacheSize, long iconTimeToLive) {
    this(bundleName, basePath, iconCacheSize, iconTimeToLive, null);
  }
  
  public BundleResources(String bundleName, String basePath, int iconCacheSize, long iconTimeToLive, Locale locale) {
    super();
    if (locale == null) bundle = ResourceBundle.getBundle(bundleName);
    else bundle = ResourceBundle.getBundle(bundleName, locale);
    this.basePath = basePath;
    iconCache = new ExpiringCache(iconCacheSize, iconTimeToLive);
  }
  
  private String simpleClassName(Class<?> clazz) {
    String pluginClassName = clazz.getName();
    int pos = pluginClassName.lastIndexOf(".");
    String result = pluginClassName.substring(pos + 1);
    return result;
  }
  
  public String getString(String key) {
    return getString(null, key);
  }
  
  public String getString(Class<?> bundlePrefix, String key) {
    if (bundlePrefix != null) {
      return bundle.getString(simpleClassName(bundlePrefix) + "." + key);
    }
    else {
      return bundle.getString("." + key);
    }
  }

  /**
   * Loads icon from a class path resource, using the icon cache.
   * @param location resource path
   * @return ImageIcon, or null if the resource cannot be found or loaded
   */
  public ImageIcon loadIcon(String location) {
    ImageIcon result = (ImageIcon) iconCache.get(location);
    if (result != null) return result;

    URL url = BundleResources.class.getClassLoader().getResource(location);
    if (url == null) return null;
    
    Image image = Toolkit.getDefaultToolkit().createImage(url);
    if (image == null) {
      return result;
    }
    
    result = new ImageIcon(image);
    iconCache.put(location, result);
    return result;
  }

  /**
   * Loads icon from a class path resource, prepending it with base path.
   * @param location resource path relative to base path
   * @return ImageIcon
   */
  public ImageIcon loadPrefixedIcon(String location) {
    return loadIcon(basePath + location);
  }
  
  /**
   * Fetches given internal resource as byte array.
   * @param context class used to look up the resource
   * @param path resource path
   * @return byte[]
   * @throws IOException
   */
  public static byte[] readResource(Class<?> context, String path) throws IOException {
    InputStream is = null;
    try {
      is = context.getResourceAsStream(path);
      byte[] result = FileUtils.readBytes(is);
      return result;
    }
    finally {
      if (is != null) is.close();
    }
  }

  /**
   * Copies resource to file.
   * @param context class used to look up the resource
   * @param resourcePath resource path
   * @param targetFile file to write to
   * @throws IOException
   */
  public static void copyResource(Class<?> context, String resourcePath, File targetFile) throws IOException {
    InputStream is = null;
    FileOutputStream fos = null;
    try {
      is = context.getResourceAsStream(resourcePath);
      fos = new FileOutputStream(targetFile);
      FileUtils.copy(is, fos);
    }
    finally {
      if (is != null) is.close();
      if (fos != null) {
        fos.flush();
        fos.close();
      }
    }
  }
  
}
