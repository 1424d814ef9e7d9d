/*
 * Turns a java.util.logging record into one text line ending in a newline. The constructor looks
 * up the local host address once and joins the extra field map into a single prefix string. format
 * then cuts the message down to what follows the LogConfig's text. It appends the prefix, the host
 * address when known, the first record parameter, the message and a timestamp, with entries of the
 * constants table in between. The static initializer fills that table once, before any instance
 * exists, and formatDate also takes its pattern from it.
 */
package pl.com.galmelix.c.formatter;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class PlainLogFormatter extends SimpleFormatter {

	private LogConfig context;
	String extraFields = "";
	/**
	 * Stays null when the local host lookup throws, and format then leaves out the whole host
	 * section.
	 */
	String hostAddress;

	public PlainLogFormatter(LogConfig context, Map<String, String> extraFields) {
		this.hostAddress = null;
		this.context = context;
		try {
			this.hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			// Ignore host address - do logging anyway
		}
		// initialize the dynamic fields
		if (extraFields != null) {
			StringBuffer buf = new StringBuffer();
			// Pairs are joined in the map's iteration order, key before value; the separator
			// between pairs is appended only while another entry follows, so nothing trails the
			// last pair.
			Iterator<String> iterator = extraFields.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = extraFields.get(key);
				buf.append(key);
				buf.append("");
				buf.append(value);
				if (iterator.hasNext()) {
					buf.append("");
				}
			}
			this.extraFields = buf.toString();
		}
	}

	@Override
	public String format(LogRecord record) {

		String message = record.getMessage();
		// Everything up to and including the first occurrence of the context text is dropped; e.g.
		// text found at index 5 with length 4 keeps characters from index 9 on, and when it is
		// absent the whole message is kept.
		int ix = record.getMessage().indexOf(context.toString());
		if (ix >= 0) {
			message = message.substring(ix + context.toString().length());
		}
		StringBuilder str = new StringBuilder();
		str.append(this.extraFields);
		str.append("");
		if (hostAddress != null) {
			str.append(constants[3]);
			str.append("");
			str.append(this.hostAddress);
			str.append("");
		}
		str.append(constants[4]);
		str.append("");
		// Only the first parameter is used, so the record must carry at least one parameter.
		str.append(record.getParameters()[0]);
		str.append("");
		str.append(constants[2]);
		str.append("");
		str.append(message);
		str.append("");
		str.append(constants[0]);
		str.append("");
		str.append(String.format(constants[5], formatDate(record.getMillis())));
		str.append("\n");
		return str.toString();
	}

	private String formatDate(long millis) {
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// threads calling format.
		SimpleDateFormat sdf = new SimpleDateFormat(constants[1]);
		String timestamp = sdf.format(new Date(millis));
		return timestamp;
	}

    private static final String[] constants;
    // decodes the format constants from two encoded blocks of length-prefixed chunks
    static {
        // Each pass decodes one chunk into the next slot; within a block every chunk after the
        // first takes its length from the character just before it, and each character is XORed
        // with the block key and a mask that cycles over seven values by position.
        String[] decoded = new String[6];
        int i = 0;
        String s = "";
        int l = s.length();
        char bufSize = 9;
        int off = -1;
        int key = 70;
        boolean lastPart = false;
        while (true) {
            char[] buf = s.substring(++off, off + bufSize).toCharArray();
            int k = 0;
            // at least one character is always decoded
            do {
                int mask;
                switch (k % 7) {
                    case 0: mask = 32;  break;
                    case 1: mask = 119; break;
                    case 2: mask = 11;  break;
                    case 3: mask = 41;  break;
                    case 4: mask = 71;  break;
                    case 5: mask = 45;  break;
                    default: mask = 79; break;
                }
                buf[k] = (char) (buf[k] ^ (key ^ mask));
            } while (++k < buf.length);
            decoded[i++] = new String(buf).intern();
            // Moving off forward by the chunk length lands it on the next length character, and
            // the ++off in the next substring call then skips past that character.
            if ((off += bufSize) < l) {
                bufSize = s.charAt(off);
            } else if (!lastPart) {
                // continue with the second encoded block
                s = "";
                l = s.length();
                bufSize = 7;
                off = -1;
                key = 1;
                lastPart = true;
            } else {
                break;
            }
        }
        constants = decoded;
    }
}
