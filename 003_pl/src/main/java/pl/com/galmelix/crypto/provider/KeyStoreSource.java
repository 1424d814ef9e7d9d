package pl.com.galmelix.crypto.provider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.UUID;

/**
 * This is utility class used for loading key stores either from a file or from a byte array.
 */

public class KeyStoreSource {
  private String identifier;
  
  private File file = null;
  
  private byte[] bytes = null;

  private static final String[] strings;

  static {
    String[] decoded = new String[7];
    int count = unpack(decoded, 0, "", '\u0002', 119);
    unpack(decoded, count, "", '\u0006', 105);
    strings = decoded;
  }
  
  public KeyStoreSource(File keyStoreFile) {
    this.file = keyStoreFile;
    try {
      this.identifier = strings[3] + this.file.getCanonicalPath();
    }
    catch (IOException e) {
      this.identifier = strings[6] + this.file.getAbsolutePath();
    }
  }
  
  public KeyStoreSource(byte[] keyStoreBytes) {
    this.bytes = keyStoreBytes;    
    this.identifier = strings[1] + UUID.nameUUIDFromBytes(this.bytes).toString();
  }

  public String getIdentifier() {
    return identifier;
  }

  public File getFile() {
    return file;
  }

  public byte[] getBytes() {
    return bytes;
  }
  
  @Override
  public String toString() {
    return KeyCertInfo.isDisabled() ? file.getAbsolutePath() : (file == null ? strings[4] : this.file.getAbsolutePath());
  }
  
  public InputStream openStream() throws FileNotFoundException {
    InputStream is = null;
    try {
      if (this.file != null) {
        is = new FileInputStream(this.file);
      }
    
      else {
        is = new ByteArrayInputStream(this.bytes);
      }
    }
    
    catch(FileNotFoundException fnf) {
      throw fnf;
    }
    
    return is;
  }
  
  public KeyStore loadKeyStore(char[] password) throws FileNotFoundException, ProviderException {
    boolean isEnabled = KeyCertInfo.isEnabled();
    KeyStore keyStore = null;
    InputStream is = null;
    try {
      try {
        is = new BufferedInputStream(this.openStream());
        keyStore = KeyStore.getInstance(strings[5]);
        keyStore.load(is, password);        
      }
      
      catch(FileNotFoundException fnf) {
        throw fnf;
      }
      
      catch(Exception e) {
        // second attempt with an explicitly given provider
        try {
          is = new BufferedInputStream(this.openStream());
          keyStore = KeyStore.getInstance(strings[2], strings[0]);
          keyStore.load(is, password);
        }
        
        catch(Exception fatal) {
          throw new ProviderException(e.getMessage());
        }                 
      }  
    }
    
    finally {
      try {
        if (!isEnabled || is != null) {
          is.close();
        }
      }
      
      catch(IOException e) {
        e.printStackTrace();
      }     
    }
    
    return keyStore;
  }
  
  public static KeyStore loadKeyStore(File file, char[] password) throws FileNotFoundException, ProviderException {
    return (new KeyStoreSource(file)).loadKeyStore(password);
  }

  /**
   * Splits a packed table into its parts, each one preceded by its length, and decodes them into target.
   */
  private static int unpack(String[] target, int count, String packed, char firstLength, int seed) {
    int length = packed.length();
    char partLength = firstLength;
    int offset = -1;
    while (true) {
      offset++;
      target[count++] = decode(packed.substring(offset, offset + partLength), seed);
      offset += partLength;
      if (offset >= length) {
        return count;
      }
      partLength = packed.charAt(offset);
    }
  }

  private static String decode(String part, int seed) {
    char[] chars = part.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 80;
          break;
        case 2:
          key = 58;
          break;
        case 3:
          key = 23;
          break;
        case 4:
          key = 111;
          break;
        case 5:
          key = 31;
          break;
        default:
          key = 3;
          break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ key));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
