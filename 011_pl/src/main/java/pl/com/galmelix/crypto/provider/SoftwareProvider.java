/*
 * Named holder that collects key sources as file URIs and raw byte buffers in two separate lists,
 * in the order they were added. The getters return the lists themselves, so a caller's changes
 * alter this provider.
 */
package pl.com.galmelix.crypto.provider;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class SoftwareProvider
{
  private String name;

  public String getName()
  {
    return name;
  }

  private List<URI> keyFiles = new ArrayList<URI>();
  private List<byte[]> keyBuffers = new ArrayList<byte[]>();

  public List<URI> getKeyFiles()
  {
    return keyFiles;
  }

  public List<byte[]> getKeyBuffers()
  {
    return keyBuffers;
  }
  
  public void addKeyFile(URI f)
  {
    keyFiles.add(f);
  }

  public void addKeyBuffer(byte[] keyBuffer)
  {
    keyBuffers.add(keyBuffer);
  }

  public SoftwareProvider(String name_)
  {
    name = name_;
  }
}
