/*
 * Names where a key store comes from, either a file or an in-memory byte array, and loads a
 * KeyStore from it. Each constructor sets a label from a string-table prefix plus the file's path
 * or a UUID of the bytes. loadKeyStore gets a fresh stream from openStream for each attempt. It
 * tries one store type first, then a second type with a named provider if the first fails.
 */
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

public class KeyStoreSource {
	private String label;
	private File file = null;
	private byte[] bytes = null;
	/**
	 * Seven entries filled by the static block: store types and a provider name for loadKeyStore,
	 * plus label prefixes and text for toString.
	 */
	private static final String[] strings;

	// Decodes the string table: two packed blocks, each with its own key
	static {
		String tmpStr2[] = new String[7];
		int count = 0;
		String s = "";
		boolean lastPass = false;
		int n = -1;
		int ia = "".length();
		char c = '\006';
		int k1 = 112;
		while (true)
		{
			char atmpChar[] = (s.substring(++n, n + c)).toCharArray();
			for (int j = 0; j < atmpChar.length; j++)
				atmpChar[j] = (char) (atmpChar[j] ^ (k1 ^ "\001{iUKy\\".charAt(j % 7)));

			tmpStr2[count++] = (new String(atmpChar)).intern();
			if ((n += c) < ia)
			{
				c = s.charAt(n);
				continue;
			}
			if (lastPass)
				break;
			s = "";
			ia = "".length();
			c = '\t';
			n = -1;
			k1 = 84;
			lastPass = true;
		}
		strings = tmpStr2;
	}

	public KeyStoreSource(File file) {
		this.file = file;
		try {
			// The canonical path resolves links and "..", so two File objects for one file get the
			// same label. If resolving throws, the absolute path is used with a different prefix.
			label = (strings[5]) + (file.getCanonicalPath());
		} catch (IOException ioe) {
			label = (strings[4]) + (file.getAbsolutePath());
		}
	}

	public KeyStoreSource(byte[] bytes) {
		this.bytes = bytes;
		// nameUUIDFromBytes derives a name-based UUID from the content, so equal byte arrays
		// always give the same label.
		label = (strings[2])
				+ (UUID.nameUUIDFromBytes(bytes).toString());
	}

	public String getLabel() {
		return label;
	}

	public File getFile() {
		return file;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		if (KeyCertInfo.getStringTable() != null && file == null)
			return (strings[3]);
		return file.getAbsolutePath();
	}

	public InputStream openStream() throws FileNotFoundException {
		if (file != null)
			return new FileInputStream(file);
		else
			return new ByteArrayInputStream(bytes);
	}

	public KeyStore loadKeyStore(char keyPassword[])
			throws FileNotFoundException, ProviderException {
		String[] table = KeyCertInfo.getStringTable();
		InputStream is = null;
		try {
			is = new BufferedInputStream(openStream());
			KeyStore store = KeyStore.getInstance((strings[0]));
			store.load(is, keyPassword);
			KeyStore keystore1 = store;
			return  keystore1;
		} catch (FileNotFoundException ex) {
			// A missing file is passed on unchanged rather than retried with the second type.
			throw ex;
		} catch (Exception ex1) {
			// The first stream may be partly read, so a new one is opened from the start for the
			// second attempt.
			try {
				is = new BufferedInputStream(openStream());
				KeyStore store1 = KeyStore.getInstance(
						(strings[1]),
						(strings[6]));
				store1.load(is, keyPassword);
				KeyStore keystore2 = store1;
				return  keystore2;
			} catch (Exception ex2) {
				// Carries the message of the first failure, not the second.
				throw new ProviderException(ex1.getMessage());
			}
		} finally {
			try {
				if (table == null || is != null)
					is.close();
			} catch (IOException iox2) {
				iox2.printStackTrace();
			}
		}
	}

	public static KeyStore loadKeyStore(File file, char[] password)
			throws FileNotFoundException, ProviderException {
		return (new KeyStoreSource(file)).loadKeyStore(password);
	}

}
