/*
 * Names, opens and loads a key store held either in a file or in a byte array, using
 * java.security.KeyStore. Each constructor sets exactly one of file and bytes, and the name,
 * openStream and toString depend on which one is set. load tries one key store type first. On any
 * failure other than a missing file, it tries a second type from a named provider on a fresh
 * stream. The strings it needs are built once into lookupStrings by the static initializer.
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
	private String name;
	private File file = null;
	private byte[] bytes = null;

	/**
	 * Indexes used: [0], [2] and [3] are name prefixes, [5] is the toString text for byte-backed
	 * sources, [1] is the first key store type, and [6] with [4] are the second type and its
	 * provider.
	 */
	private final static String[] lookupStrings;

	static {
		// decode the lookup strings from two length-prefixed encoded blocks
		String[] decoded = new String[7];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int segmentLength = 9;
		int pos = -1;
		int key = 53;
		boolean lastSource = false;
		while (true) {
			pos++;
			char[] buf = source.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mod = index % 7;
				// Each character is XORed with the block key and one of seven constants picked by
				// its position modulo 7. The character after a segment gives the length of the
				// next segment.
				buf[index] ^= key ^ (mod == 0 ? 13 : mod == 1 ? 18 : mod == 2 ? 35
						: mod == 3 ? 63 : mod == 4 ? 79 : mod == 5 ? 30 : 127);
				index++;
			} while (index < buf.length);
			decoded[count++] = new String(buf).intern();
			pos += segmentLength;
			if (pos < sourceLength) {
				segmentLength = source.charAt(pos);
				continue;
			}
			if (lastSource)
				break;
			// continue with the second encoded block
			lastSource = true;
			source = "";
			sourceLength = source.length();
			segmentLength = 14;
			pos = -1;
			key = 83;
		}
		lookupStrings = decoded;
	}

	public KeyStoreSource(File f) {
		file = f;
		try {
			// If the canonical path cannot be resolved, the absolute path is used under a
			// different prefix, so the two cases stay distinguishable by name.
			name = lookupStrings[2] + file.getCanonicalPath();
		} catch (IOException e) {
			name = lookupStrings[3] + file.getAbsolutePath();
		}
	}

	public KeyStoreSource(byte[] buf) {
		bytes = buf;
		// nameUUIDFromBytes is deterministic, so equal byte contents always give the same name.
		name = lookupStrings[0] + UUID.nameUUIDFromBytes(bytes).toString();
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		
		// For a byte-backed source, the fixed text from lookupStrings[5] stands in for a path when
		// getFlowMode() is non-zero.
		if(KeyCertInfo.getFlowMode() != 0) {
			if(file == null) {
				return lookupStrings[5];
			}
		} 
		return file.getAbsolutePath();
	}

	public InputStream openStream() throws java.io.FileNotFoundException {
		if (file != null)
			return new FileInputStream(file);
		return new ByteArrayInputStream(bytes);
	}

	// Load the key store, trying a second type and provider if the first type fails
	public KeyStore load(char[] password) throws FileNotFoundException, ProviderException {
		int flowVar = KeyCertInfo.getFlowMode();
		InputStream in = null;
		try {
			KeyStore result;
			try {
				in = new BufferedInputStream(openStream());
				result = KeyStore.getInstance(lookupStrings[1]);
				result.load(in, password);
			} catch (java.io.FileNotFoundException e) {
				// A missing file is rethrown unchanged and no second attempt is made, so callers
				// can tell it apart from a wrong type or password.
				throw e;
			} catch (Exception firstError) {
				// The first stream may already be partly consumed, so a new one is opened for the
				// second type.
				try {
					in = new BufferedInputStream(openStream());
					result = KeyStore.getInstance(lookupStrings[6], lookupStrings[4]);
					result.load(in, password);
				} catch (Exception secondError) {
					// When both attempts fail, the reported message comes from the first error,
					// not the second.
					throw new ProviderException(firstError.getMessage());
				}
			}

			return result;
		} finally {
			if(flowVar == 0 || in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a file-backed source and loads it in one call.
	 */
	public static KeyStore loadFrom(File file, char[] password) throws FileNotFoundException, ProviderException {
		return new KeyStoreSource(file).load(password);
	}
}
