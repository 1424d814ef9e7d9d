/*
 * Formats each record as one line: a context prefix built once from the constructor's map, then
 * the local host address when it resolves, the record's first parameter, the message cut after the
 * prefix marker, and the timestamp. Label and date-pattern texts come from a static table filled
 * at class load by XOR-ing every character with a position-based key. The shared
 * FormatterState.suppressed flag is read per call; while it is set, format returns the host
 * address field instead of a built line.
 */
package pl.com.galmelix.logformat;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.logfilter.LogSettings;

public class ContextFormatter extends SimpleFormatter {
	String mapText = "";
	String hostAddress = null;
	private LogSettings prefixMarker;

	/**
	 * Index 0 is the SimpleDateFormat pattern, 1 the template wrapping the formatted date, and 2
	 * to 5 the labels written before the parameter, message, host address and date.
	 */
	private static final String[] strings;

	static {
		// decodes the masked string table
		String[] encoded = { "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param prefixMarker prefix to be looked for in messages
	 * @param map context properties
	 */
	public ContextFormatter(LogSettings prefixMarker, Map<String, String> map) {
		boolean enabled = FormatterState.suppressed;
		this.prefixMarker = prefixMarker;

		try {
			// getLocalHost can throw when the name cannot be resolved; the catch leaves the field
			// unset so format skips the host block.
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e) {
			// host address stays null when it cannot be resolved
		}
		// A null map keeps mapText at its initial value; otherwise entries are appended in the
		// map's own iteration order.
		if (map != null) {
			StringBuffer mapTextBuf = new StringBuffer();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = map.get(key);
				mapTextBuf.append(key);
				mapTextBuf.append("");
				mapTextBuf.append(value);
				if(!enabled) {
				if(enabled) { return;}
				if(it.hasNext()) {
					mapTextBuf.append("");
				}}
				if(enabled) break;
			}
			mapText = mapTextBuf.toString();
		}
	}

	/**
	 * Formats a log record as a single line.
	 * 
	 * @param record generated <code>LogRecord</code>
	 */
	@Override
	public String format(LogRecord record) {
		String message = record.getMessage();
		// Only the first occurrence of the marker counts: with marker "[X]", "a[X]b[X]c" becomes
		// "b[X]c". A result of -1 keeps the whole message.
		int idx = record.getMessage().indexOf(prefixMarker.toString());
			if(idx>=0) {
			message = message.substring(idx + prefixMarker.toString().length());
		}
		
		StringBuilder strBuff = new StringBuilder();
		strBuff.append(mapText);
		strBuff.append("");
		String result = hostAddress;
		if(!FormatterState.suppressed) {
			if(null!=(hostAddress)){
				strBuff.append(strings[4]);
				strBuff.append("");
				strBuff.append(hostAddress);
				strBuff.append("");
			}
			strBuff.append(strings[2]);
			strBuff.append("");
			// Needs at least one record parameter, the same assumption CategoryFilter makes.
			strBuff.append(record.getParameters()[0]);
			strBuff.append("");
			strBuff.append(strings[3]);
			strBuff.append("");
			strBuff.append(message);
			strBuff.append("");
			strBuff.append(strings[5]);
			strBuff.append("");
			strBuff.append(String.format(strings[1], formatDate(record.getMillis())));

			strBuff.append("\n");
			result = strBuff.toString();
		}
		return result;

	}
	
	private String formatDate(long millis) {
		// A new SimpleDateFormat per call avoids sharing one non-thread-safe instance between
		// threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(strings[0]);
		String dateString = dateFormat.format(new Date(millis));
		return dateString;
	}

	/**
	 * Character i is XORed with one of five keys chosen by i % 5, so i = 5 reuses the key of i =
	 * 0. The result is interned.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 47;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 65;
				break;
			case 3:
				key = 43;
				break;
			default:
				key = 66;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
