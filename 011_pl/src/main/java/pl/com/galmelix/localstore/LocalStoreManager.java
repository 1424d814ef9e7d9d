/*
 * Keeps static local stores filled from settings files and looks CA certificates up through them,
 * caching each hit in a file-backed store that save writes back. initialize builds the single
 * instance once, and only while the LocalStore guard is set. The constructor reads the first and
 * second stores from the files named in keyNames, and reads the file store from the given path
 * when that file exists. The lookup and store methods use these static fields, so initialize must
 * run first, and storeCACert also needs setGlobalStore beforehand.
 */
package pl.com.galmelix.localstore;

import java.io.File;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class LocalStoreManager{

	static LocalStore firstStore;
	static LocalStore secondStore;
	static LocalStore thirdStore;

	static LocalStore fileStore;

	static LocalStore globalStore;

	private static String filePath;

	private static LocalStoreManager instance;

	private static final String[] keyNames;

	private LocalStoreManager(String filePath) {
		try {
			// Assigns the static path through the instance, so save later writes to the same file.
			this.filePath = filePath;

			byte[] settingsBufer = DataReader.readFromFile(keyNames[2]);

			Settings settings = Settings.readGlobalSettingsFromBuffer(
					new String(settingsBufer, keyNames[0]));
			firstStore = settings.getLocalStore();

			settingsBufer = DataReader
					.readFromFile(keyNames[1]);

			settings = Settings.readGlobalSettingsFromBuffer(new String(
					settingsBufer, keyNames[3]));

			secondStore = settings.getLocalStore();

			File storeFile = null;
			if (filePath != null) {
				storeFile = new File(filePath);
			}
			// A null or nonexistent path falls through to an empty file store.
			if (storeFile != null && storeFile.exists()) {
				settingsBufer = DataReader.readFromFile(filePath);

				settings = Settings.readGlobalSettingsFromBuffer(new String(
						settingsBufer, keyNames[3]));

				fileStore = settings.getLocalStore();
				// With the guard set, the store read from the file is kept; otherwise it is
				// replaced by the empty one below.
				if (LocalStore.getGuard() != null)
					return;
			}
			fileStore = new LocalStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first call made while the guard is set builds the instance; later calls ignore
	 * their path.
	 */
	public static void initialize(String filePath) {

		if (LocalStore.getGuard() != null
				&& instance == null)
			instance = new LocalStoreManager(filePath);

	}

	/**
	 * Stops at the first hit. For example, a miss in the first store and a hit in the second
	 * leaves the third unasked, and the second store's certificate is then added to the file store
	 * so a later save persists it.
	 */
	public static StoredCertificate findCACert(org.mozilla.jss.pkix.cert.Certificate certName)
			throws EngineException {
		StoredCertificate result = firstStore
				.getCACert(certName);
		if (LocalStore.getGuard() != null
				&& result == null)
			result = secondStore
					.getCACert(certName);

		if (LocalStore.getGuard() != null
				&& result == null
				&& thirdStore != null)
			result = thirdStore
					.getCACert(certName);

		if (LocalStore.getGuard() != null
				&& result != null) {
			fileStore.addCACert(result, false);
		}
		return result;
	}

	/**
	 * With the guard set, a certificate the global store already has is not copied into the file
	 * store.
	 */
	public static void storeCACert(org.mozilla.jss.pkix.cert.Certificate certName,
			StoredCertificate certificate) throws EngineException {
		if (LocalStore.getGuard() != null
				&& globalStore.getCACert(certName) != null)
			return;
		fileStore.addCACert(certificate, false);
	}

	public static void setGlobalStore(LocalStore store) {
		globalStore = store;
	}

	/**
	 * Writes only when initialize received a path. The file store is put into the shared Settings
	 * instance, encoded with the keyNames[3] name, and written over that file. Errors are printed,
	 * not thrown.
	 */
	public static void save() {
		try {
			if (filePath != null) {
				Settings settings = Settings.getInstance();
				settings.setLocalStore(fileStore);
				byte[] bufer = settings.encodeXML(keyNames[3]);
				DataWriter.writeData(filePath, bufer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {
		// Builds the four keyNames strings chunk by chunk. The first chunk of each source has a
		// fixed length, 5 for the first source and 19 for the second; after that the char at the
		// next offset gives the next length. The pre-increment of offset steps past that length
		// char. Once the first source is used up, the loop switches to the second with key 24 and
		// ends after it.
		String[] raw = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = 5;
		int offset = -1;
		int key = 109;
		boolean secondSource = false;
		// each source holds length-prefixed chunks, every chunk is one string
		while (true) {
			char[] chars = source.substring(++offset, offset + chunkLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 56;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 63;
				}
				// At index 0 with key 109 the mask is 25, so the char is XORed with 109^25 = 116.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			raw[count++] = new String(chars).intern();

			// Moves offset onto the next length char; when that lies past the end, the current
			// source is finished.
			if ((offset += chunkLength) < sourceLength) {
				chunkLength = source.charAt(offset);
				continue;
			}
			if (secondSource)
				break;
			source = "";
			sourceLength = source.length();
			chunkLength = 19;
			offset = -1;
			key = 24;
			secondSource = true;
		}

		keyNames = raw;
	}
}
