/*
 * Collects log messages in memory. Each write call appends one line made of the current date-time
 * text, the separator built once at class load, the message and a newline. toString returns
 * everything written so far, in write order.
 */
package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.util.DateTimeHelper;

/**
 * Implementacja loggera przechowującego komunikaty w buforze
 * 
 */
public class BufferedLogger implements ILogger {

	/**
	 * Grows without limit, since nothing in this class clears or trims it.
	 */
	private StringBuffer buffer = new StringBuffer();
	private static final String separator;

	// decodes the XOR-encoded separator
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 75;
		boolean decodedChunk = length > 1;
		// Each inner pass rewrites one character as itself XOR (key XOR mask), with mask taken
		// from a fixed seven-value cycle by index % 7. The outer check then interns the array as
		// separator once index reaches length.
		while (true) {
			if (!decodedChunk) {
				int decodeKey = key;
				int decodeIndex = index;
				while (true) {
					char encodedChar = chars[decodeIndex];
					int mask;
					switch (index % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 57;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 57;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 119;
						break;
					}
					chars[decodeIndex] = (char) (encodedChar ^ (decodeKey ^ mask));
					index++;
					if (key != 0) {
						break;
					}
					decodeKey = key;
					decodeIndex = key;
				}
				decodedChunk = true;
				continue;
			}
			if (length <= index) {
				separator = new String(chars).intern();
				break;
			}
			decodedChunk = false;
		}
	}

	@Override
	public void write(String message) {
		// The timestamp and separator are joined first, so each line starts with the time and then
		// the separator before the message text.
		buffer.append(DateTimeHelper.getCurrentDateTime() + separator);
		buffer.append(message);
		buffer.append("\n");

	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
