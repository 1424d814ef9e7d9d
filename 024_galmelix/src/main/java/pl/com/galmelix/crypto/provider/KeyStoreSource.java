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
 * Source of a KeyStore: either a file or a byte array.
 */
public class KeyStoreSource {
	private String name;
  private File bufferFile =  null;
	private byte[] buffer = null;

  private static final String[] strings;

  // Decodes the string table used by this class.
  static {
    String[] decoded = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char segmentLength = '\t';
    int key = 24;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
      int n = 0;
      do {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 17;
            break;
          case 1:
            mask = 105;
            break;
          case 2:
            mask = 10;
            break;
          case 3:
            mask = 52;
            break;
          case 4:
            mask = 66;
            break;
          case 5:
            mask = 63;
            break;
          default:
            mask = 81;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += segmentLength) < packedLength) {
        segmentLength = packed.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      segmentLength = '\u0006';
      pos = -1;
      key = 103;
      lastPart = true;
    }
    strings = decoded;
  }


  /**
	 * Constructs object, which describes a KeyStore, who's source is a file.
	 * @param file file, containing KeyStore.
	 */
	public KeyStoreSource(File file) {
		bufferFile = file;
		try {
			name = strings[3] + bufferFile.getCanonicalPath();
		} catch (IOException ioe) {
			name = strings[6] + bufferFile.getAbsolutePath();
		}
	}


	/**
	 * Consructs object, which describes a KeyStore, who's source is a byte-array.
	 * @param bytes buffer with KeyStore data.
	 */
	public KeyStoreSource(byte[] bytes) {
		buffer = bytes;
		UUID uuid = UUID.nameUUIDFromBytes(bytes);
		name = strings[0] + uuid.toString();
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return bufferFile;
	}

	public byte[] getBytes() {
		return buffer;
	}


	public String toString() {
    if (KeyCertInfo.getState() == 0) return bufferFile.getAbsolutePath();
    if (bufferFile == null) return strings[2];
    return bufferFile.getAbsolutePath();
	}

	/**
	 * This method opens stream to be used to construct KeyStore.
	 * @return opened stream.
	 * @throws FileNotFoundException if file was not found.
	 */
	public InputStream openStream() throws FileNotFoundException {
		try {
			InputStream istream;
      if (bufferFile != null) {
				istream = new FileInputStream(bufferFile);
			} else {
				istream = new ByteArrayInputStream(buffer);
			}
			return istream;
		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		}
	}

	/**
	 * Load KeyStore from this source.
	 * @param keyStorePassword password for KeyStore.
	 * @return KeyStore object.
	 * @throws FileNotFoundException if file was not found.
	 * @throws ProviderException if any other error accurred.
	 */
	public KeyStore loadKeyStore(char[] keyStorePassword) throws FileNotFoundException, ProviderException {
		int state = KeyCertInfo.getState();
		InputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(openStream());
			KeyStore ks = KeyStore.getInstance(strings[5]);
			ks.load(inputStream, keyStorePassword);
			return ks;
		} catch (FileNotFoundException fnfe) {
			throw fnfe;
		} catch (Exception ex) {
			// Retry with the alternative KeyStore type and provider.
			try {
				inputStream = new BufferedInputStream(openStream());
				KeyStore ks = KeyStore.getInstance(strings[4], strings[1]);
				ks.load(inputStream, keyStorePassword);
				return ks;
			} catch (Exception ex1) {
				throw new ProviderException(ex.getMessage());
			}
		} finally {
			try {
				if (state == 0) {
          inputStream.close();
        } else if (inputStream != null) {
          inputStream.close();
        }
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Loads a KeyStore from the given file.
	 * @param keyStore key store source.
	 * @param keyStorePassword password of a key stor source.
	 * @return key store object.
	 * @throws FileNotFoundException if file was not found.
	 * @throws ProviderException if any other error accurred.
	 */
	static public KeyStore loadKeyStore(File keyStore, char[] keyStorePassword)
			throws FileNotFoundException, ProviderException {
		return new KeyStoreSource(keyStore).loadKeyStore(keyStorePassword);
	}
}
