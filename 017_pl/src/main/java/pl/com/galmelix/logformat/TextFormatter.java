/*
 * Writes a text log: getHead emits a header containing the host name twice, format emits one entry
 * per record with level, timestamp, 1-based sequence number and any stack trace, and getTail emits
 * a fixed closing text. Every fixed text comes from a static table built at class load, each entry
 * passed through prepare and then decode. getHead and format also share FormatterState.suppressed
 * and XmlNodeHolder.guard with other code. getHead bumps guard while suppressed is set, and format
 * inverts suppressed after each record once guard is nonzero. So what an entry contains depends on
 * the order of these calls.
 */
package pl.com.galmelix.logformat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import pl.com.galmelix.xml.XmlNodeHolder;

public class TextFormatter extends Formatter{
	private String hostName;

	private static String[] lineSeparators = new String[]{"\n","\t"};
	
	private static final String[] strings;
	private static String[] headerParts;
	static {
		// decodes the masked string table
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", ""
		};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			// prepare runs first, so a one-character entry is XORed with 0x22 and then with the
			// position-0 key; longer entries get only the cyclic keys.
			strings[i] = decode(prepare(encoded[i]));
		}
		headerParts = new String[] {
			strings[12], decode(prepare(""))
		};
	}
	
	
	/**
	 * Constructor for the formatter.
	 * 
	 * @param hostName
	 *            value written into the log header
	 */
	public TextFormatter(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Generates the log text for each single entry.
	 */
	@Override
	public String format(LogRecord record) {
		// Read once on entry, so the inversion at the end of this call affects only the next
		// record.
		boolean suppressed = FormatterState.suppressed;
		StringBuilder sb = new StringBuilder(512);
		// The level appears twice: once through the strings[13] template and once appended
		// directly.
		sb.append(strings[9])
			.append(String.format(strings[13], record.getLevel().toString()))
			.append(record.getLevel())
			.append(strings[11])
			.append(strings[6])
			.append(formatDate(record.getMillis()))
			.append(strings[12])
			.append(strings[11])
			.append(strings[4])
			.append(strings[10])
			.append(record.getSequenceNumber()+1) // 0-based -> 1-based 
			.append(strings[7])
			.append(strings[8])
			.append(strings[3]);
			if(!suppressed) {
				if (record.getThrown() != null) {
					// The trace is printed into a StringWriter so it becomes part of the returned
					// text rather than going to standard error.
					StringWriter ex = new StringWriter();
					PrintWriter pw = new PrintWriter(ex);
					record.getThrown().printStackTrace(pw);
					sb.append(ex.toString());
				}
				sb.append(strings[2])
					.append(strings[11])
					.append(strings[5]);
			}
			String value = sb.toString();
			// With guard nonzero the flag becomes the opposite of the value read on entry, so if
			// nothing else writes it, successive records alternate between full and shortened
			// entries. With guard at zero it is left as is.
			if(XmlNodeHolder.guard != 0) {
				FormatterState.suppressed = !suppressed;
			}
			return value;
		}

	/**
	 * Generates the beginning of the log file.
	 * 
	 * @param h
	 *            head handler (unused here)
	 */
	@Override
	public String getHead(Handler h) {
		boolean suppressed = FormatterState.suppressed;
		StringBuilder sb = new StringBuilder(512);
		sb.append(strings[14])
			.append(strings[24])
			.append(hostName)
			.append(strings[22])
			.append(strings[25])
			.append(strings[23])
			.append(strings[17])
			.append(strings[29])
			.append(strings[18])
			.append(strings[21])
			.append(strings[26])
			.append(strings[40])
			.append(strings[16])
			.append(strings[32])
			.append(strings[34])
			.append(strings[35])
			.append(strings[31])
			.append(strings[20])
			.append(strings[33])
			.append(strings[27])
			.append(strings[41])
			.append(strings[37])
			.append(strings[30])
			.append(strings[36])
			.append(strings[19])
			.append(strings[42])
			.append(strings[39])
			.append(hostName)
			.append(strings[38])
			.append(strings[15])
			.append(strings[28]);
		String value = sb.toString();
		// Each header produced while suppressed is set raises guard, and any nonzero count turns
		// on the flag inversion in format.
		if(suppressed){
			XmlNodeHolder.guard++;
		}
		return value;
	}

	/**
	 * Generates the end of the log file.
	 * 
	 * @param h
	 *            tail handler (unused here)
	 */
	@Override
	public String getTail(Handler h) {
		// The handler argument is ignored; every call returns the same table entry.
		return strings[0];
	}

	private String formatDate(long millis) {
		// A fresh SimpleDateFormat per call keeps one non-thread-safe instance from being shared
		// between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(strings[1]);
		String dateString = dateFormat.format(new Date(millis));
		return dateString;
	}

	/**
	 * Only length-1 input is changed: 'A' (0x41) XOR 0x22 gives 0x63, and decode then applies its
	 * position-0 key on top.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		// single characters carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x22;
		}
		return chars;
	}

	/**
	 * Works in place on the array from prepare, picking the key by i % 5; for example i = 7 gives
	 * 7 % 5 = 2 and key 8. The result is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 34;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
