package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class XmlSource {
	
	private int mode = -1;

	private File file = null;

	public final static int MODE_FILE = 0;
	public final static int MODE_TEMP = 1;
	
	private final static String[] strings;

	static {
		String[] decoded = new String[21];
		int string_i = 0;
		// --- string table ---
		String encryptionData = "";
		int encryptionKeyLength = 7;
		// --- decoding routine ---
		int checkSum = 112;
		boolean secondTable = false;
		int initialPosition = -1;
		int rawStringLength = encryptionData.length();
		char rawStringB = '\u0003';
		while (true) {
			initialPosition++;
			String rawString = encryptionData.substring(
				initialPosition, initialPosition + rawStringB);
			// --- decrypting routine ---
			char rawDataArray[] = rawString.toCharArray();
			int rawDataArrayLength = rawDataArray.length;
			int keyIndex = 0;
			// parts of at most one character are decoded before the length check
			boolean decodeFirst = rawDataArrayLength <= 1;
			while (decodeFirst || rawDataArrayLength > keyIndex) {
				rawDataArray[keyIndex] = (char)
				(rawDataArray[keyIndex] ^ (checkSum ^
				(((keyIndex % encryptionKeyLength) == 0) ? 1 :
				(((keyIndex % encryptionKeyLength) == 1) ? 113 :
				(((keyIndex % encryptionKeyLength) == 2) ? 96 :
				(((keyIndex % encryptionKeyLength) == 3) ? 38 :
				(((keyIndex % encryptionKeyLength) == 4) ? 38 :
				(((keyIndex % encryptionKeyLength) == 5) ? 44 : 78))))))
				));
				keyIndex++;
				decodeFirst = false;
			}
			strings_store: {
				decoded[string_i++] = (new String(rawDataArray)).intern();
			}
			initialPosition += rawStringB;
			if (initialPosition < rawStringLength) {
				rawStringB = encryptionData.charAt(initialPosition);
				continue;
			}
			if (secondTable) {
				break;
			}
			// the remaining strings come from a second table with another key
			encryptionData = "";
			rawStringLength = encryptionData.length();
			rawStringB = '\u000b';
			initialPosition = -1;
			checkSum = 6;
			secondTable = true;
		}
		strings = decoded;
		ROOT_NAME = strings[11];
	}

	public static final String ROOT_NAME;

	public int getMode() {
		return mode;
	}

	public File getFile() {
		return file;
	}

	public XmlSource(int mode, File file) {
		ParameterValidator.assertRange(strings[12], mode, 0, 1);
		ParameterValidator.assertNotNull(strings[13], file);
		this.mode = mode;
		this.file = file;
	}

	public XmlSource(int mode) {
		ParameterValidator.assertRange(strings[8], mode, 0, 1);
		this.mode = mode;
		this.file = createDefaultFile();
	}

	public XmlSource(String definition) {
		ParameterValidator.assertNotNull(strings[10], definition);
		try {
			int dataStartIndex = 0;
			int dataEndIndex = 0;
			definition = definition.trim();
			dataStartIndex = definition.indexOf(strings[20]);
			dataEndIndex = definition.indexOf(strings[17]);
			if (dataStartIndex != 0 || dataEndIndex <= 0) {
				throw new IllegalArgumentException();
			}
			dataStartIndex = dataEndIndex + strings[17].length();
			dataEndIndex = definition.indexOf(strings[17], dataStartIndex);
			// a definition without the closing mode delimiter leaves mode and file unset
			if (dataStartIndex > 0 && dataEndIndex > 0
					&& dataStartIndex < dataEndIndex) {
				String modeString = definition.substring(
					dataStartIndex, dataEndIndex);
				if (strings[6].equals(modeString)) {
					this.mode = MODE_FILE;
				} else if (strings[1].equals(modeString)) {
					this.mode = MODE_TEMP;
				} else {
					throw new IllegalArgumentException();
				}
				dataStartIndex = dataEndIndex + strings[17].length();
				if (dataStartIndex > 0) {
					dataEndIndex = definition.indexOf(strings[9], dataStartIndex);
					if (dataEndIndex > 0) {
						String path = definition.substring(
							dataStartIndex, dataEndIndex);
						URI uri = new URI(path);
						this.file = new File(uri);
					} else {
						throw new IllegalArgumentException();
					}
				} else {
					throw new IllegalArgumentException();
				}
			}
		} catch (Throwable e) {
			throw new IllegalArgumentException();
		}
		if (NodeHolder.getInstances() == null) {
			XmlNodeHolder.setStrings(new String[2]);
		}
	}

	@Override
	public String toString() {
		String modeName = null;
		switch (mode) {
		case MODE_FILE : modeName = strings[0]; break;
		case MODE_TEMP : modeName = strings[4]; break;
		}
		String uri = file.toURI().toASCIIString();
		uri = uri.replace("", strings[5]);
		String result = strings[15] +
			modeName +
			strings[14] +
			uri +
			strings[17] +
			strings[2];
		return result;
	}

	private static File createDefaultFile() {
		return createTempFile(strings[19]);
	}

	public static File createTempFile(String prefix) {
		String baseDirectoryPath = System.getProperty(strings[18]);
		if (StringUtil.isEmpty(baseDirectoryPath)) {
			baseDirectoryPath = System.getProperty(strings[7]);
			if (StringUtil.isEmpty(baseDirectoryPath)) {
				throw new RuntimeException(strings[16]);
			}
		}
		if (!baseDirectoryPath.endsWith("")) {
			if (!baseDirectoryPath.endsWith("")) {
				baseDirectoryPath += File.separator;
			}
		}
		if (StringUtil.isEmpty(prefix)) {
			return new File(baseDirectoryPath + UUID.randomUUID().toString());
		} else {
			return new File(
				baseDirectoryPath + prefix + UUID.randomUUID().toString());
		}
	}

	public static XmlSource tryParse(String definition) {
		ParameterValidator.assertNotEmpty(strings[3], definition);
		XmlSource source = null;
		try {
			source = new XmlSource(definition);
		} catch (Exception e) {
			source = null;
		}
		return source;

	}

}
