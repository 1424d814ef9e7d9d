/*
 * Looks up strings in a ResourceBundle and loads classpath images and raw resources. The bundle is
 * chosen once in the constructor, for the given locale or the default one, and string keys are
 * scoped by a class's simple name. Icons are fetched through the class loader, wrapped as
 * ImageIcon and kept in a SimpleCache keyed by path, so repeated loads of one path reuse the icon
 * while it stays cached.
 */
package pl.com.galmelix.cache;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import pl.com.galmelix.util.SimpleCache;

import javax.swing.ImageIcon;

public class LocalizedResources
{
  private String prefix = null;
  private SimpleCache cache;
  private ResourceBundle bundle = null;

  public LocalizedResources(final String baseName, final String prefix, final int maxSize, final long timeToLive)
  {
    this(baseName, prefix, maxSize, timeToLive, null);
  }

  public LocalizedResources(final String baseName, final String prefix, final int maxSize,
                            final long timeToLive, final Locale locale)
  {
    cache = null;
    if (locale != null)
    {
      bundle = ResourceBundle.getBundle(baseName, locale);
    }
    else
    {
      bundle = ResourceBundle.getBundle(baseName);
    }
    this.prefix = prefix;
    cache = new SimpleCache(maxSize, timeToLive);
  }

  private String simpleName(final Class<?> cls)
  {
    final String pName = cls.getName();
    // lastIndexOf returns -1 for a class in the default package, so the whole name is kept; nested
    // classes keep their $ separator.
    return pName.substring(pName.lastIndexOf(".") + 1);
  }

  public String getString(final String key)
  {
    return getScopedString(null, key);
  }

  public String getScopedString(final Class<?> cls, final String key)
  {
    // For a class named pl.x.MainFrame and key title the bundle key is MainFrame.title;
    // ResourceBundle throws MissingResourceException when that key is absent.
    if (cls != null)
      return bundle.getString(simpleName(cls) + "." + key);
    return bundle.getString("." + key);
  }

  public ImageIcon loadIcon(final String pathString)
  {
    ImageIcon image = (ImageIcon) cache.get(pathString);
    if (image == null)
    {
      final URL url = LocalizedResources.class.getClassLoader().getResource(pathString);
      // A missing resource leaves image null and caches nothing, so the next call looks the path
      // up again.
      if (url != null)
      {
        final Image img = Toolkit.getDefaultToolkit().createImage(url);
        if (img != null)
        {
          image = new ImageIcon(img);
          cache.put(pathString, image);
        }
      }
    }
    return image;
  }

  public ImageIcon loadPrefixedIcon(final String pathString)
  {
    return loadIcon(prefix + pathString);
  }

  public static byte[] readResourceBytes(final Class<?> cls, final String resource)
    throws IOException
  {
    byte[] data = null;
    InputStream in = null;
    try
    {
      in = cls.getResourceAsStream(resource);
      data = FileUtils.readBytes(in);
    }
    finally
    {
      if (in != null)
        in.close();
    }
    return data;
  }

  public static void copyResource(final Class<?> cls, final String resource, final File destination)
    throws IOException
  {
    InputStream in = null;
    FileOutputStream out = null;
    try
    {
      in = cls.getResourceAsStream(resource);
      out = new FileOutputStream(destination);
      FileUtils.copy(in, out);
    }
    finally
    {
      if (in != null)
        in.close();
      if (out != null)
      {
        out.flush();
        out.close();
      }
    }
  }
}
