/*
 * Swing file-chooser filter that always shows directories and accepts a file only when its
 * lower-cased name ends with one of three suffixes taken from a static label table, which also
 * supplies the description. Both checks depend on the shared processor array from
 * TaskProcessorRegistry: when it is null, the filter returns false without trying any suffix.
 */
package pl.com.galmelix.crypto.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter
extends FileFilter
{
  private String[] extensions;
  final TaskProcessor processor;

  public ExtensionFileFilter(final TaskProcessor processor)
  {
    this.processor = processor;
    // The suffixes are labels 3, 0 and 1, in that order; label 2 is used only as the description.
    this.extensions = new String[] { ExtensionFileFilter.labels[3], ExtensionFileFilter.labels[0],
        ExtensionFileFilter.labels[1], };
  }

  @Override
@SuppressWarnings("synthetic-access")
  public String getDescription()
  {
    return ExtensionFileFilter.labels[2];
  }

  @Override
  public boolean accept(final File file)
  {
    final TaskProcessor[] array = TaskProcessorRegistry.getProcessors();
    if (array != null)
    {
      if (file == null)
      {
        return false;
      }
      if (file.getName() == null)
      {
        return false;
      }
      if (file.isDirectory())
      {
        return true;
      }
    }
    // Only the name is lower-cased, so a suffix matches only if it is itself stored in lower case.
    final String lowerCase = file.getName().toLowerCase();
    if (array == null)
    {
      return false;
    }
    boolean accepted = false;
    int n = 0;
    // Linear scan that stops at the first matching suffix.
    while (!accepted && n < this.extensions.length)
    {
      if (lowerCase.endsWith(this.extensions[n]))
      {
        accepted = true;
      }
      ++n;
    }
    return accepted;
  }

  private static final String[] labels = ""
      .split("");
}
