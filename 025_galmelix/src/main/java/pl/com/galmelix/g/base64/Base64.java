/*
 * Converts between raw bytes and standard Base64 text, using the alphabet A–Z, a–z, 0–9, '+' and
 * '/' with '=' padding. It works either on whole arrays and strings or by streaming through reader
 * and stream wrappers. The lookup tables are built lazily by initTables, which encode,
 * encodeStream, decodeChars and decodeStream call before touching them; decodeText and
 * decodeString reach those same paths. serialize Base64-encodes the bytes written by
 * ObjectOutputStream, and deserialize strictly decodes them and reads the object back. The labels
 * passed to the null checks, and the exception messages, come by index from the strings array
 * filled in the static initializer.
 */
package pl.com.galmelix.g.base64;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.util.ParameterValidator;

public class Base64 {

	/**
	 * Maps a 6-bit value from 0 to 63 to its character, and stays null until initTables runs.
	 */
	private static char[]			encodeTable;
	/**
	 * Indexed by ASCII code from 0 to 127, it gives the 6-bit value, or -1 for any character
	 * outside the alphabet, '=' included.
	 */
	private static byte[]			decodeTable;

	/**
	 * Set to true in the static initializer and possibly toggled by encode; table building does
	 * not depend on it, because initTables checks encodeTable instead.
	 */
	private static boolean			initialized	= false;
	private final static String[] strings;
	static {
		// Unpacks the string table: each segment is XOR-decoded with a key and a 7-step mask.
		String[] strs = new String[10];
		int strCount = 0;
		String key = "";
		int keyLen = key.length();
		int pieceLen = 2;
		int keyPos = -1;
		int xorKey = 123;
		boolean lastPart = false;
		Base64.setInitialized(true);
		while (true) {
			keyPos++;
			char[] chars = key.substring(keyPos, keyPos + pieceLen).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 8;
						break;
					case 3:
						mask = 7;
						break;
					case 4:
						mask = 41;
						break;
					case 5:
						mask = 4;
						break;
					default:
						mask = 102;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (xorKey ^ mask));
			} while (++pos < chars.length);
			String piece = new String(chars).intern();
			strs[strCount++] = piece;
			if ((keyPos += pieceLen) < keyLen) {
				pieceLen = key.charAt(keyPos);
				continue;
			}
			if (lastPart) {
				break;
			}
			key = "";
			keyLen = key.length();
			pieceLen = ')';
			keyPos = -1;
			xorKey = 38;
			lastPart = true;
		}
		strings = strs;
		// The tables are left null here so that the first initTables call builds them.
		encodeTable = null;
		decodeTable = null;
	}

	private Base64() {
	}

	/**
	 * Returns at once when the tables already exist. The layout is A–Z at 0..25, a–z at 26..51,
	 * digits at 52..61, '+' at 62 and '/' at 63.
	 */
	private static void initTables() {
		if (encodeTable != null) {
			return;
		}
		encodeTable = new char[64];
		int pos = 0;
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			encodeTable[pos++] = ch;
		}
		for (char ch = 'a'; ch <= 'z'; ch++) {
			encodeTable[pos++] = ch;
		}
		for (char ch = '0'; ch <= '9'; ch++) {
			encodeTable[pos++] = ch;
		}
		encodeTable[pos++] = '+';
		encodeTable[pos++] = '/';
		// 128 slots cover all of ASCII; decodeChars rejects characters above 127 before indexing,
		// so no lookup falls outside.
		decodeTable = new byte[128];
		for (pos = 0; pos < decodeTable.length; pos++) {
			decodeTable[pos] = -1;
		}
		for (pos = 0; pos < 64; pos++) {
			// For example, decodeTable['a'] becomes 26.
			decodeTable[encodeTable[pos]] = (byte) pos;
		}
	}

	static char[] getEncodeTable() {
		initTables();
		return encodeTable;
	}

	static byte[] getDecodeTable() {
		initTables();
		return decodeTable;
	}

	public static String encode(byte[] input) {
		ParameterValidator.assertNotNull(strings[9], input);
		initTables();
		boolean inited = Base64.isInitialized();
		// Counts the meaningful characters, that is, the length times 4/3 rounded up: 1 byte gives
		// 2, 2 bytes give 3 and 3 bytes give 4. The array is then rounded up to whole 4-character
		// groups, and the rest is filled with '='.
		final int resultSize = (input.length * 4 + 2) / 3;
		char[] result = new char[(input.length + 2) / 3 * 4];
		int inputPos = 0;
		int resultPos = 0;
		int a, b, c;
		int code1, code2, code3, code4;
		while (inputPos < input.length) {
			a = input[inputPos++] & 0xFF;
			// Missing trailing bytes count as zero so that the last partial group can be split the
			// same way; the characters they would produce become '='.
			b = inputPos < input.length ? input[inputPos++] & 0xFF : 0;
			c = inputPos < input.length ? input[inputPos++] & 0xFF : 0;
			// Splits 24 bits into four 6-bit codes; for "Man" (77, 97, 110) this gives 19, 22, 5
			// and 46, which is "TWFu".
			code1 = a >>> 2;
			code2 = ((a & 0x3) << 4) | (b >>> 4);
			code3 = ((b & 0xF) << 2) | (c >>> 6);
			code4 = c & 0x3F;
			result[resultPos++] = encodeTable[code1];
			result[resultPos++] = encodeTable[code2];
			result[resultPos] = resultPos < resultSize ? encodeTable[code3] : '=';
			resultPos++;
			result[resultPos] = resultPos < resultSize ? encodeTable[code4] : '=';
			resultPos++;
		}
		String answer = new String(result);
		if (StringUtils.getKey() != null) {
			Base64.setInitialized(!inited);
		}
		return answer;
	}

	public static void encodeStream(final InputStream in, final OutputStream out) throws IOException {
		ParameterValidator.assertNotNull(strings[1], in);
		ParameterValidator.assertNotNull(strings[2], out);
		initTables();
		Base64EncodingReader reader = new Base64EncodingReader(in);
		Writer writer = new BufferedWriter(new OutputStreamWriter(out));
		// The writer is flushed but not closed, so out stays open for the caller.
		char[] buffer = new char[1024 * 1024 * 4];
		int read = 0;
		while ((read = reader.read(buffer)) > 0) {
			writer.write(buffer, 0, read);
		}
		writer.flush();
	}

	public static byte[] decodeText(String text, boolean useInternalStream) throws IOException {
		ParameterValidator.assertNotNull(strings[9], (Object) text);
		// The stream path reads through ReaderBase64InputStream; the other path uses the strict
		// length and character checks in decodeChars. Both getBytes and the reader in decodeStream
		// use the platform default charset.
		if (useInternalStream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = null;
			try {
				in = new ByteArrayInputStream(text.getBytes());
				decodeStream(in, out);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			return out.toByteArray();
		}
		return decodeChars(text.toCharArray());
	}

	public static byte[] decodeString(String str) {
		ParameterValidator.assertNotNull(strings[9], (Object) str);
		return decodeChars(str.toCharArray());
	}

	public static byte[] decodeChars(char[] input) {
		ParameterValidator.assertNotNull(strings[5], input);
		initTables();
		int inputSize = input.length;
		// Padding must be present: "TWE" is rejected here, while "TWE=" passes.
		if (inputSize % 4 != 0) {
			throw new IllegalArgumentException(strings[6]);
		}
		// Strips every trailing '=', so "TQ==" leaves 2 characters to decode.
		while (inputSize > 0 && input[inputSize - 1] == '=') {
			inputSize--;
		}
		// 2 characters give 1 byte, 3 give 2 and 4 give 3.
		int resultSize = inputSize * 3 / 4;
		byte[] result = new byte[resultSize];
		int inputPos = 0;
		int resultPos = 0;
		while (inputPos < inputSize) {
			char ch0 = input[inputPos++];
			char ch1 = input[inputPos++];
			// Absent characters stand in as 'A', which is 0, so the shifts still work; the bytes
			// they would add are cut off by the resultSize checks below.
			char ch2 = inputPos < inputSize ? input[inputPos++] : 'A';
			char ch3 = inputPos < inputSize ? input[inputPos++] : 'A';
			// Must come before the table lookups, which would otherwise go past the 128 slots.
			if (ch0 > 127 || ch1 > 127 || ch2 > 127 || ch3 > 127) {
				throw new IllegalArgumentException(strings[3]);
			}
			int b0 = decodeTable[ch0];
			int b1 = decodeTable[ch1];
			int b2 = decodeTable[ch2];
			int b3 = decodeTable[ch3];
			// A '=' inside the data maps to -1 and is rejected here. For "TQ", T=19 and Q=16 give
			// d0 = 76 | 1 = 77, which is 'M'.
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException(strings[8]);
			}
			int d0 = (b0 << 2) | (b1 >>> 4);
			int d1 = ((b1 & 0xF) << 4) | (b2 >>> 2);
			int d2 = ((b2 & 0x3) << 6) | b3;
			result[resultPos++] = (byte) d0;
			if (resultPos < resultSize) {
				result[resultPos++] = (byte) d1;
			}
			if (resultPos < resultSize) {
				result[resultPos++] = (byte) d2;
			}
		}
		return result;
	}

	public static void decodeStream(final InputStream in, final OutputStream out) throws IOException {
		ParameterValidator.assertNotNull(strings[0], in);
		ParameterValidator.assertNotNull(strings[4], out);
		initTables();
		OutputStream outStream = out;
		// The flush in finally pushes buffered bytes to out even when reading fails; out itself is
		// not closed.
		if (!(outStream instanceof BufferedOutputStream)) {
			outStream = new BufferedOutputStream(out);
		}
		try {
			InputStream base64InputStream = new ReaderBase64InputStream(new InputStreamReader(in));
			byte[] buffer = new byte[4 * 1024 * 1024];
			int length = 0;
			while ((length = base64InputStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
		} finally {
			outStream.flush();
		}
	}

	/**
	 * ObjectOutputStream throws if the object graph is not Serializable. Closing before
	 * toByteArray makes sure all block data has reached baos.
	 */
	public static String serialize(Object object) throws IOException {
		ParameterValidator.assertNotNull(strings[9], object);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.flush();
		oos.close();
		return encode(baos.toByteArray());
	}

	/**
	 * Malformed text fails in decodeString with IllegalArgumentException before any object is
	 * read.
	 */
	public static Object deserialize(String objectString) throws IOException, ClassNotFoundException {
		ParameterValidator.assertNotNull(strings[7], (Object) objectString);
		byte[] objectBytes = decodeString(objectString);
		Object readObject;
		ByteArrayInputStream bais = new ByteArrayInputStream(objectBytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		try {
			readObject = ois.readObject();
		} finally {
			ois.close();
		}
		return readObject;
	}

	public static void setInitialized(boolean initialized) {
		Base64.initialized = initialized;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isUninitialized() {
		return !isInitialized();
	}
}
