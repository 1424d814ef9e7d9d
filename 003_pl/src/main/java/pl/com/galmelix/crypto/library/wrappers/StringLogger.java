/*
 * Gathers log lines in memory. Each line holds the current date and time, a separator computed
 * once at class load, and the message; toString returns all lines written so far.
 */
package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.util.DateTimeHelper;

public class StringLogger implements ILogger {
	
	private StringBuffer buffer = new StringBuffer();	
	private static final String separator;

	static {
		separator = decode("", 114);
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 83;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 58;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	@Override
	public void write(String message) {
		// The newline added after each message keeps one entry per line, unless the message itself
		// holds line breaks.
		buffer.append(DateTimeHelper.getCurrentDateTime() + separator);
		buffer.append(message);
		buffer.append("\n");
	}
	
	@Override
	public String toString() {
		return buffer.toString();
	}
}
