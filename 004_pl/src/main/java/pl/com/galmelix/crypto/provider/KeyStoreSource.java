/*
 * Describes where a key store comes from, either a file or an in-memory byte array, and loads a
 * KeyStore from it. Each constructor sets just one of file or data and builds a label from an
 * entry of the strings table plus a path or UUID. loadKeyStore gets a new stream from openStream
 * for each attempt. It tries one key store type, and if that fails it retries with a second type
 * and a named provider.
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

	private String label = null;

	private File file = null;

	private byte[] data = null;

	private static final String[] strings;

	static {
		// Fills the seven-entry table once. Each part's characters are XOR'd with the block seed
		// and a key that repeats every seven positions, and the character after a part gives the
		// next part's length.
		strings = new String[7];
		int count = 0;

		// two packed blocks, each a sequence of length-prefixed parts
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\t';
		int pos = -1;
		int seed = 120;
		boolean lastBlock = false;

		while (true) {
			pos ++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();

			for (int i = 0; i < chars.length; i ++) {
				int key;
				switch (i % 7) {
					case 0: key = 0x09; break;
					case 1: key = 0x05; break;
					case 2: key = 0x24; break;
					case 3: key = 0x3c; break;
					case 4: key = 0x79; break;
					case 5: key = 0x0d; break;
					default: key = 0x64; break;
				}

				chars[i] ^= seed ^ key;
			}

			strings[count ++] = new String(chars).intern();

			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}

			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = packed.length();
			partLength = '\t';
			pos = -1;
			seed = 55;
			lastBlock = true;
		}
	}

	public KeyStoreSource(File file) {
		this.file = file;

		try {
			// getCanonicalPath can throw IOException, so the label then falls back to the absolute
			// path with a different prefix.
			label = strings[2] + file.getCanonicalPath();
		} catch (IOException e) {
			label = strings[0] + file.getAbsolutePath();
		}
	}

	public KeyStoreSource(byte[] data) {
		this.data = data;

		// nameUUIDFromBytes is deterministic, so equal byte contents always produce the same
		// label.
		UUID uuid = UUID.nameUUIDFromBytes(data);
		label = strings[5] + uuid.toString();
	}

	public String getLabel() {
		return label;
	}

	public File getFile() {
		return file;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		if (ProviderException.getInitFlags() != null && file == null) {
			return strings[3];
		}

		return file.getAbsolutePath();
	}

	public InputStream openStream() throws FileNotFoundException {
		if (file != null) {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw e;
			}
		} else {
			// Each call returns a new stream positioned at the start of the array, which lets the
			// retry read the data again.
			return new ByteArrayInputStream(data);
		}
	}

	public KeyStore loadKeyStore(char[] password) throws FileNotFoundException, ProviderException {
		int[] flags = ProviderException.getInitFlags();
		InputStream is = null;
		KeyStore ks;

		try {
			is = new BufferedInputStream(openStream());
			// Without a provider name, getInstance picks the highest-priority registered provider
			// that supports this type.
			ks = KeyStore.getInstance(strings[6]);
			ks.load(is, password);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e1) {
			// retry with an explicit provider

			try {
				is = new BufferedInputStream(openStream());
				// The stream is reopened first because the failed load may have consumed it.
				// Naming a provider makes getInstance fail if that provider is not registered.
				ks = KeyStore.getInstance(strings[1], strings[4]);
				ks.load(is, password);
			} catch (Exception e2) {
				// Only the first failure's message is reported, and the second one is discarded.
				throw new ProviderException(e1.getMessage());
			}
		} finally {
			try {
				if (flags == null || is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ks;
	}

	public static KeyStore loadKeyStore(File file, char[] password) throws FileNotFoundException, ProviderException {
		KeyStoreSource keyStore = new KeyStoreSource(file);
		return keyStore.loadKeyStore(password);
	}

}
