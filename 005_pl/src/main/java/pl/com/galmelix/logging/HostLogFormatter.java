/*
 * Builds each log record into a plain-text line ending in a newline: a properties header, the
 * local host address when it resolves, the record's first parameter, the message after the
 * configured marker, and a formatted timestamp. Values are appended as they are, with no encoding.
 * The constructor works out the header and host address once, and labels and the date pattern come
 * from a six-entry static table filled at class load.
 */
package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class HostLogFormatter extends SimpleFormatter {

	private LogConfig config;

	String header = "";
	String hostAddress = null;

	public HostLogFormatter(LogConfig config, Map<String, String> properties) {
		this.config = config;

		// A lookup failure leaves hostAddress null, and format then drops the host segment.
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
		}

		if (properties != null) {
			StringBuffer sb = new StringBuffer();
			for (Iterator<String> it = properties.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				String val = properties.get(key);
				// Keys and values are joined raw, in the map's iteration order.
				sb.append(key).append("").append(val);
				if (it.hasNext()) {
					sb.append("");
				}

			}
			this.header = sb.toString();
		}
	}

	public String format(LogRecord record) {
		String message = record.getMessage();

		// Everything up to and including the first match of config.toString() is removed, and no
		// match keeps the full message.
		int messageStartIdx = record.getMessage().indexOf(
				config.toString());
		if (messageStartIdx >= 0) {
			message = message.substring(messageStartIdx
					+ config.toString().length());
		}

		StringBuilder sb = new StringBuilder();

		// The header is appended even when blank, and getParameters() must hold at least one
		// element.
		sb.append(header)
				.append("")
				.append(hostAddress != null ? strings[0] + ""
						+ hostAddress + "" : "")
				.append(strings[4])
				.append("")
				.append(record.getParameters()[0])
				.append("")
				.append(strings[1]).append("").append(message)
				.append("")
				.append(strings[5])
				.append("")
				.append(String.format(strings[3], formatDate(record.getMillis())))
				.append("\n");

		return sb.toString();
	}

	private String formatDate(long millis) {
		SimpleDateFormat formatter = new SimpleDateFormat(strings[2]);
		Date date = new Date(millis);
		return formatter.format(date);
	}

	private final static String[] strings;
	static
	{
		// Decodes the string table from two XOR-obfuscated blobs of length-prefixed chunks
		String[] decoded = new String[6];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = 2;
		int key = 52;
		int pos = -1;
		boolean secondBlob = false;
		while (true) {
			pos++;
			// The chars of each chunk are XORed with key^mask, and the blob char after a chunk
			// gives the length of the next one.
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 73;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			chunkLength = 7;
			pos = -1;
			key = 102;
			secondBlob = true;
		}
		strings = decoded;
	}
}
