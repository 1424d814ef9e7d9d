/*
 * Collects log lines in memory: write appends each text on its own line, prefixed by the current
 * date-time and a separator, and toString returns everything written so far.
 */
package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.util.DateTimeHelper;

public class BufferLogger implements ILogger {
	private StringBuffer buffer = new StringBuffer();

	@Override
	public void write(String text) {
		buffer.append(DateTimeHelper.getCurrentDateTime() + separator);
		buffer.append(text);
		buffer.append("\n");
	}

	@Override
	public String toString() {
		return buffer.toString();
	}

	private static final String separator;
	static {
		// odszyfrowanie separatora
		String source = "";
		char[] chars = source.toCharArray();
		int key = 12;
		int i = 0;
		do {
			// Each char is XORed with 12 combined with a constant picked by index mod 7, e.g.
			// index 0 uses 12 ^ 19 = 31 and index 8 uses 12 ^ 53 = 57.
			chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 19 : (i % 7 == 1 ? 53
					: (i % 7 == 2 ? 20 : (i % 7 == 3 ? 32 : (i % 7 == 4 ? 38
							: (i % 7 == 5 ? 124 : 58))))))));
			i++;
		} while (i < chars.length);
		separator = new String(chars).intern();
	}

}
