/*
 * Holds the destination for written output, which is either an in-memory buffer or a URI.
 * getOutputStream picks the stream: a URI with no scheme, or with any scheme other than the two
 * held in strings[0] and strings[1], is written as a file at its path. Those two schemes, and
 * sinks without a URI, write into a ByteArrayOutputStream. getBytes returns that buffer's
 * contents, so for a buffered URI getOutputStream must run first; before that the buffer is still
 * null. The data and key slots are set and read only by callers and are never filled by writing.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.reference.ResourceRef;

public class TransportSink
{
  /**
   * Null means in-memory mode, where the buffer made by the constructor is the target.
   */
  private URI uri;
  private ByteArrayOutputStream buffer;
  /**
   * Last stream handed out by getOutputStream; finalize closes only this one.
   */
  private OutputStream output;
  /**
   * Kept apart from buffer: writing to the output stream never fills it.
   */
  private byte[] bytes;
  private String key;
  private static final String[] strings;
  
  public boolean hasUri()
  {
    if (this.uri != null) {
      return true;
    }
    return false;
  }
  
  public TransportSink(ResourceRef resourceRef)
    throws URISyntaxException
  {
    this.uri = null;
    this.buffer = null;
    this.output = null;
    this.bytes = null;
    
    this.key = null;
    // Inline content selects in-memory mode and leaves uri null; otherwise the location is turned
    // into a URI, which may throw URISyntaxException.
    if (resourceRef.getContent() != null) {
      this.buffer = new ByteArrayOutputStream();
    } else {
      this.uri = resourceRef.getLocation().toUri();
    }
  }
  
  public TransportSink(URI uri)
  {
    this.uri = null;
    this.buffer = null;
    this.output = null;
    this.bytes = null;
    
    this.key = null;
    
    this.uri = uri;
  }
  
  public TransportSink()
  {
    this.uri = null;
    this.buffer = null;
    this.output = null;
    this.bytes = null;
    
    this.key = null;
    
    this.buffer = new ByteArrayOutputStream();
  }
  
  public OutputStream getOutputStream()
    throws TransportException, IOException
  {
    if (hasUri()) {
      // A null or empty scheme is treated as a plain file path.
      if ((this.uri.getScheme() == null) || (this.uri.getScheme().length() <= 0)) {
        this.output = new FileOutputStream(this.uri.getPath());
      } else if ((this.uri.getScheme().equalsIgnoreCase(strings[1])) || 
        (this.uri.getScheme().equalsIgnoreCase(strings[0]))) {
        // these schemes are collected in memory instead of a file
        this.buffer = new ByteArrayOutputStream();
        // Each call makes a fresh buffer, so bytes written through an earlier stream are no longer
        // reachable through getBytes.
        this.output = this.buffer;
      } else {
        // getPath drops the scheme, so "file:/tmp/out.xml" is written to "/tmp/out.xml".
        this.output = new FileOutputStream(this.uri.getPath());
      }
    } else {
      // Without a URI every call returns the same buffer, so writes from repeated calls
      // accumulate.
      this.output = this.buffer;
    }
    return this.output;
  }
  
  public byte[] getBytes()
  {
    byte[] ret = null;
    // A URI that writes to a file yields null here, because its bytes are on disk.
    if (hasUri()) {
      if (isBuffered()) {
        ret = this.buffer.toByteArray();
      }
    } else {
      ret = this.buffer.toByteArray();
    }
    return ret;
  }
  
  public URI getUri()
  {
    return this.uri;
  }
  
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    if (this.output != null) {
      this.output.close();
    }
  }
  
  public boolean isBuffered()
  {
    // Without a URI this reports false even though output goes to memory; callers tell the two
    // cases apart with hasUri.
    boolean res = false;
    if (hasUri()) {
      if ((this.uri.getScheme() == null) || (this.uri.getScheme().length() <= 0)) {
        res = false;
      } else {
        res = (this.uri.getScheme().equalsIgnoreCase(strings[1])) || 
          (this.uri.getScheme().equalsIgnoreCase(strings[0]));
      }
    }
    return res;
  }
  
  public byte[] getData()
  {
    return this.bytes;
  }
  
  public void setData(byte[] data)
  {
    this.bytes = data;
  }
  
  public String getKey()
  {
    return this.key;
  }
  
  public void setKey(String key)
  {
    this.key = key;
  }
  
  // decodes the XOR-masked string constants
  static
  {
    String[] values = new String[2];
    String[] encoded = { "", "" };
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int mask;
        // The mask depends on the character position modulo 5 and repeats every five characters;
        // for example, index 7 gives 7 % 5 = 2 and uses 38.
        switch (i % 5)
        {
        case 0:
          mask = 73;
          break;
        case 1:
          mask = 85;
          break;
        case 2:
          mask = 38;
          break;
        case 3:
          mask = 104;
          break;
        default:
          mask = 111;
          break;
        }
        chars[i] = (char)(chars[i] ^ mask);
      }
      values[n] = new String(chars).intern();
    }
    strings = values;
  }
}
