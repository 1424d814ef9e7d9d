/*
 * Adds mark and reset to a file stream by counting bytes read and, on reset, moving the file
 * channel back to the marked count. Each read overload updates the count and drops the mark once
 * reading runs past its limit.
 */
package pl.com.galmelix.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Implementation of {@link FileInputStream} that can handle mark()-reset() contract.
 */
public class MarkableFileInputStream extends FileInputStream {

  private long bytesRead = 0;
  private long markPosition = 0;
  /**
   * Zero or less disables the limit check; -1 also marks a mark that has been dropped.
   */
  private int readLimit = 0;
  
  
  public MarkableFileInputStream(String name) throws FileNotFoundException {
    super(name);
  }

  public MarkableFileInputStream(File file) throws FileNotFoundException {
    super(file);
  }

  public MarkableFileInputStream(FileDescriptor fdObj) {
    super(fdObj);
  }

  public synchronized void mark(int readLimit) {
    markPosition = bytesRead;
    this.readLimit = readLimit;
  }

  public boolean markSupported() {
    return true;
  }

  public int read() throws IOException {
    int result = super.read();
    if (result >= 0) bytesRead++;
    if (readLimit > 0) {
      // Example: mark(10) at byte 5, reading to byte 16 passes 15, so the mark falls back to 0 and
      // a later reset goes to the file start.
      if (markPosition + readLimit < bytesRead) {
        markPosition = 0;
        readLimit = -1;
      }
    }
    return result;
  }

  public int read(byte[] b) throws IOException {
    int result = super.read(b);
    if (result >= 0) bytesRead += result;
    if (readLimit > 0) {
      if (markPosition + readLimit < bytesRead) {
        markPosition = 0;
        readLimit = -1;
      }
    }
    return result;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int result = super.read(b, off, len);
    if (result >= 0) bytesRead += result;
    if (readLimit > 0) {
      if (markPosition + readLimit < bytesRead) {
        markPosition = 0;
        readLimit = -1;
      }
    }
    return result;
  }

  public synchronized void reset() throws IOException {
    // bytesRead is also rewound so later limit checks count from the restored position.
    super.getChannel().position(markPosition);
    bytesRead = markPosition;
  }

}
