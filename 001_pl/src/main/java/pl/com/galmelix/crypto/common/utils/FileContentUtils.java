package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarInputStream;
import java.util.zip.ZipInputStream;

import pl.com.galmelix.util.ParameterValidator;

public class FileContentUtils {
	private static final String[] CONSTANTS;

	private FileContentUtils() {
	}

	public static String detectContentType(byte[] data) {
		ParameterValidator.assertNotNull(CONSTANTS[3], data);
		if (data.length <= 0) {
			return null;
		}
		boolean isBinary = false;
		int size2scan = data.length > 4096 ? 4096 : data.length;
		if (size2scan > 4) {
			byte[] header = ByteUtils.subArray(data, 0, 4);
			if (ByteUtils.areEqual(CONSTANTS[12].getBytes(), header)) {
				return CONSTANTS[6];
			}
		}
		// control characters other than NUL, LF, CR and TAB mark the data as binary
		for (int i = 0; !isBinary && i < size2scan; i++) {
			int decType = data[i];
			if (decType < 0) {
				decType += 256;
			}
			if (decType < 32 && decType != 0 && decType != 10 && decType != 13
					&& decType != 9) {
				isBinary = true;
			}
		}
		if (isBinary) {
			byte[] header = ByteUtils.subArray(data, 0, 3);
			if (ByteUtils.areEqual(CONSTANTS[14].getBytes(), header)) {
				return CONSTANTS[7];
			}
			header = ByteUtils.subArray(data, 6, 4);
			if (ByteUtils.areEqual(CONSTANTS[17].getBytes(), header)) {
				return CONSTANTS[1];
			}
			header = ByteUtils.subArray(data, 0, 2);
			if (ByteUtils.areEqual(CONSTANTS[15].getBytes(), header)) {
				return CONSTANTS[16];
			}
			header = ByteUtils.subArray(data, 0, 4);
			if (ByteUtils.areEqual(CONSTANTS[5].getBytes(), header)) {
				return CONSTANTS[4];
			}
			try {
				ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(data));
				zipStream.getNextEntry().getCrc();
			} catch (Exception e) {
				return null;
			}
			try {
				JarInputStream str = new JarInputStream(new ByteArrayInputStream(data));
				str.getManifest().toString();
				return CONSTANTS[10];
			} catch (Exception e) {
				return CONSTANTS[18];
			}
		}
		String dataStr = new String(data).toLowerCase();
		if (dataStr.length() > 100) {
			dataStr = dataStr.substring(0, 100);
		}
		if (dataStr.indexOf(CONSTANTS[20]) >= 0) {
			return CONSTANTS[8];
		}
		if (dataStr.indexOf(CONSTANTS[0]) >= 0) {
			return CONSTANTS[9];
		}
		if (dataStr.indexOf(CONSTANTS[21]) >= 0) {
			return CONSTANTS[13];
		}
		return CONSTANTS[19];
	}

	public static String readFile(File file) throws IOException {
		ParameterValidator.assertNotNull(CONSTANTS[11], file);
		String result = null;
		boolean isOk = file.isFile();
		int bufSize = isOk ? file.exists() ? 1024 : 0 : 0;
		if (bufSize == 0) {
			return result;
		}
		byte[] buf = new byte[bufSize];
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			int bytesRead = is.read(buf);
			if (bytesRead > 0) {
				buf = bytesRead < 1024 ? ByteUtils
						.subArray(buf, 0, bytesRead) : buf;
				result = detectContentType(buf);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return result;
	}

	public static String readFile(String filePath) throws IOException {
		ParameterValidator.assertNotNull(CONSTANTS[2], filePath);
		return readFile(new File(filePath));
	}

	// decodes the string table from two length-prefixed encoded blocks
	static {
		String[] decoded = new String[22];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0005';
		int pos = -1;
		int seed = 123;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 12;
					break;
				case 4:
					key = 32;
					break;
				case 5:
					key = 20;
					break;
				default:
					key = 14;
					break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u0005';
			pos = -1;
			seed = 51;
			lastPart = true;
		}
		CONSTANTS = decoded;
	}
}
