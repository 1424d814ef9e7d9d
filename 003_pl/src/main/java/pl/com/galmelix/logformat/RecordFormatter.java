/*
 * Builds one string of URL-encoded fields from a log record: a prefix made once in the constructor
 * from a key/value map, the local host address, the record's first parameter, the message text
 * after the marker, and a formatted timestamp. Field labels, the charset, the date pattern and the
 * fallback text come from the static STRINGS table, which unpack and unmask fill at class load.
 * The static sourceTag decides the shape of the output. When it is null, format returns only the
 * trimmed prefix, and the constructor keeps only the first map entry.
 */
package pl.com.galmelix.logformat;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import pl.com.galmelix.logging.filter.LogConfig;

public class RecordFormatter extends SimpleFormatter {

	/**
	 * Text searched for in each message; everything up to and including its first occurrence is
	 * dropped.
	 */
	private LogConfig marker;
	String prefix = "";
	/**
	 * Stays null when the local host lookup fails, and format then leaves out the host field.
	 */
	String hostAddress = null;

	private static String sourceTag;
	private static final String[] STRINGS;

	static {
		setSourceTag("");
		String[] strings = new String[8];
		// Returns the next free slot so the second call continues after the first; together they
		// must fit the eight slots.
		int count = unpack("", 21, 48, strings, 0);
		unpack("", 9, 63, strings, count);
		STRINGS = strings;
	}
	
	public RecordFormatter(LogConfig marker, Map<String, String> data) {
		super();
		String tag = getSourceTag();
		this.marker = marker;
		try {
			// A lookup failure is swallowed and leaves hostAddress null.
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
		}
		if (data != null) {
			StringBuffer out = new StringBuffer();
			Set<String> keys = data.keySet();
			Iterator<String> keyIter = keys.iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = data.get(key);
				try {
					out.append(key);
					out.append("");
					out.append(urlEncode(value));
					// The separator goes only between entries, so none trails the last one.
					if (tag != null && keyIter.hasNext()) {
						out.append("");
					}
					// With a null tag only the first entry is kept.
					if (tag == null) {
						break;
					}
				} catch (Exception e1) {
				}
			}
			prefix = out.toString();
		}
	}

	@Override
	public String format(LogRecord record) {
		String source = record.getMessage();

		String tag = getSourceTag();

		int idx = -1;
		// The message and the marker must both be non-null, or this throws.
		idx = record.getMessage().indexOf(marker.toString());
		if (idx >= 0) {
			// Example: for the message "abcXYZdef" and the marker "XYZ", idx is 3 and source
			// becomes "def".
			source = source.substring(idx + marker.toString().length());
		}
		StringBuilder out = new StringBuilder();
		String pref = prefix.trim();
		if (tag != null) {
			if (pref.length() > 0) {
				out.append(prefix);
				out.append("");
			}
			// From here pref holds the host address only to decide whether the host field is
			// written; it is replaced with the full text below.
			pref = hostAddress;
		}
		if (tag != null) {
			if (pref != null) {
				out.append(STRINGS[4]);
				out.append("");
				out.append(urlEncode(hostAddress));
				out.append("");
			}
			out.append(STRINGS[7]);
			out.append("");
			// The record must have parameters whose first element is a String, or this throws.
			out.append(urlEncode((String) record.getParameters()[0]));
			out.append("");
			out.append(STRINGS[1]);
			out.append("");
			out.append(urlEncode(source));
			out.append("");
			out.append(STRINGS[6]);
			out.append("");
			// The date is formatted first, then placed into the STRINGS[3] template, and the
			// result is encoded as one value.
			out.append(urlEncode(String.format(STRINGS[3], formatDate(record.getMillis()))));
			pref = out.toString();
		}

		return pref;
	}

	private String formatDate(long millis) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(STRINGS[0]);
		return formatter.format(new Date(millis));
	}

	private String urlEncode(String in) {
		try {
			// Any failure, including a null input, yields STRINGS[5] instead of an exception.
			return URLEncoder.encode(in, STRINGS[2]);
		} catch (Exception e) {
			return STRINGS[5];
		}
	}

	public static void setSourceTag(String sourceTag) {
		RecordFormatter.sourceTag = sourceTag;
	}

	public static String getSourceTag() {
		return sourceTag;
	}

	// Text constants are stored masked in chunks; each chunk after the first is preceded by its length.
	private static int unpack(String packed, int length, int seed, String[] out, int count) {
		int pos = 0;
		while (true) {
			out[count++] = unmask(packed.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// The numeric value of this char is the length of the next chunk.
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Each char is XORed with seed ^ key, where the key cycles through seven values. For example,
	 * at i = 8 the key is 56, so with seed 48 the char is XORed with 8. Applying XOR twice
	 * restores the input, so the same routine both masks and unmasks.
	 */
	private static String unmask(String masked, int seed) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 59;
				break;
			case 1:
				mask = 56;
				break;
			case 2:
				mask = 20;
				break;
			case 3:
				mask = 125;
				break;
			case 4:
				mask = 33;
				break;
			case 5:
				mask = 30;
				break;
			default:
				mask = 89;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}

}
