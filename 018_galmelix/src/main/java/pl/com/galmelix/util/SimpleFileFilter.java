/*
 * Accepts regular files and directories according to three switches, and lets hidden entries pass
 * only when hidden ones are enabled. By default files and directories are shown and hidden entries
 * are not; the setters change what later accept calls return.
 */
package pl.com.galmelix.util;

import java.io.File;
import java.io.FileFilter;

public class SimpleFileFilter implements FileFilter
{
  private boolean showDirectories = true;
  private boolean showFiles = true;
  private boolean showHidden = false;

  public SimpleFileFilter()
  {
  }

  public SimpleFileFilter(final boolean directories, final boolean files)
  {
    this(directories, files, false);
  }

  public SimpleFileFilter(final boolean directories, final boolean files, final boolean hidden)
  {
    showDirectories = directories;
    showFiles = files;
    showHidden = hidden;
  }

  public boolean accept(final File file)
  {
    // The argument is checked with ParameterValidator.assertNotNull before any file test.
    ParameterValidator.assertNotNull(checkMessage, file);
    // An entry that is neither a regular file nor a directory is always rejected.
    boolean accept = file.isFile() && showFiles;
    if (!accept)
    {
      accept = file.isDirectory() && showDirectories;
    }
    boolean finalAccept = false;
    if (accept)
    {
      finalAccept = true;
      // With the defaults, a hidden directory passes the type test but is then rejected because
      // showHidden is false.
      if (file.isHidden())
      {
        accept = file.isHidden();
        finalAccept = accept && showHidden;
      }
    }
    return finalAccept;
  }

  public boolean getShowDirectories()
  {
    return showDirectories;
  }

  public void setShowDirectories(final boolean show)
  {
    showDirectories = show;
  }

  public boolean getShowFiles()
  {
    return showFiles;
  }

  public void setShowFiles(final boolean show)
  {
    showFiles = show;
  }

  public boolean getShowHidden()
  {
    return showHidden;
  }

  public void setShowHidden(final boolean show)
  {
    showHidden = show;
  }

  /**
   * Computed once at class initialization and used as the null-check message in accept.
   */
  private final static String checkMessage = decode("");

  // Reverses the XOR masking of the string literal.
  private static String decode(final String text)
  {
    final char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      final int mask;
      switch (i % 5)
      {
        case 0:
          mask = 41;
          break;
        case 1:
          mask = 98;
          break;
        case 2:
          mask = 41;
          break;
        case 3:
          mask = 125;
          break;
        default:
          mask = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
