/*
 * Adds mark and reset to a file stream by counting the bytes each read returns in position and
 * seeking the file channel back on reset. mark records the current count and a read limit; once
 * reads move more than that limit past the mark, the mark is dropped and reset goes to the start
 * of the file.
 */
package pl.com.galmelix.cache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MarkableFileInputStream extends FileInputStream
{
  private long position = 0;
  private long markPosition = 0;
  /**
   * A limit of zero or less turns off the invalidation check; -1 is also the value left behind
   * after a mark is dropped.
   */
  private int readLimit = 0;

  public MarkableFileInputStream(final String name)
    throws FileNotFoundException
  {
    super(name);
  }

  public MarkableFileInputStream(final File file)
    throws FileNotFoundException
  {
    super(file);
  }

  public MarkableFileInputStream(final FileDescriptor fdObj)
  {
    super(fdObj);
  }

  public synchronized void mark(final int readLimit)
  {
    markPosition = position;
    this.readLimit = readLimit;
  }

  public boolean markSupported()
  {
    return true;
  }

  public int read()
    throws IOException
  {
    // End of stream returns -1 and leaves position unchanged.
    final int result = super.read();
    if (result >= 0)
    {
      ++position;
    }
    if (readLimit > 0)
    {
      //Invalidate the mark
      if ((markPosition + readLimit) < position)
      {
        markPosition = 0;
        readLimit = -1;
      }
    }
    return result;
  }

  public int read(final byte b[])
    throws IOException
  {
    final int result = super.read(b);
    if (result > 0)
    {
      position += result;
    }
    if (readLimit > 0)
    {
      //Invalidate the mark
      if ((markPosition + readLimit) < position)
      {
        markPosition = 0;
        readLimit = -1;
      }
    }
    return result;
  }

  public int read(final byte b[], final int off, final int len)
    throws IOException
  {
    final int result = super.read(b, off, len);
    if (result > 0)
    {
      position += result;
    }
    if (readLimit > 0)
    {
      //Invalidate the mark
      if ((markPosition + readLimit) < position)
      {
        markPosition = 0;
        readLimit = -1;
      }
    }
    return result;
  }

  public synchronized void reset()
    throws IOException
  {
    getChannel().position(markPosition);
    position = markPosition;
  }
}
