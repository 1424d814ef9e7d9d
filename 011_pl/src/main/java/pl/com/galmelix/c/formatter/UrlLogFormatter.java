/*
 * Turns a log record into one URL-encoded string with no trailing newline. The constructor looks
 * up the local host address and joins the extra fields into a prefix, passing each value through
 * urlEncode. format cuts the message down to what follows the LogConfig text. It adds the prefix
 * only when it is not blank and the encoded host only when known, then the encoded first
 * parameter, message and timestamp, with constants table entries in between. urlEncode takes its
 * charset name from that table, and when encoding throws it returns another table entry instead.
 */
package pl.com.galmelix.c.formatter;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class UrlLogFormatter extends SimpleFormatter {

	private LogConfig context;
	String extraFields = "";
	String hostAddress;

	public UrlLogFormatter(LogConfig context, Map<String, String> extraFields) {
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
			Iterator<String> iterator = extraFields.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = extraFields.get(key);
				// Because urlEncode catches its own exceptions, a null value is written as its
				// fallback constant rather than leaving the pair out.
				try {
					buf.append(key);
					buf.append("");
					buf.append(urlEncode(value));
					if (iterator.hasNext()) {
						buf.append("");
					}
				} catch (Exception e) {
					// skip the field
				}
			}
			this.extraFields = buf.toString();
		}
	}

	@Override
	public String format(LogRecord record) {
		String message = record.getMessage();
		int ix = record.getMessage().indexOf(context.toString());
		if (ix >= 0) {
			message = message.substring(ix + context.toString().length());
		}
		StringBuilder str = new StringBuilder();
		// The trimmed copy only tests whether the prefix is blank; the untrimmed prefix is what
		// gets appended.
		String prolog = extraFields.trim();
		if (prolog.length() > 0) {
			str.append(extraFields);
			str.append("");
		}
		prolog = hostAddress;
		if (prolog != null) {
			// hostAddress is null when the local address could not be resolved
			str.append(constants[4]);
			str.append("");
			str.append(urlEncode(hostAddress));
			str.append("");
		}
		// the string contains an url-encoded message, assembled from constants
		str.append(constants[3]);
		str.append("");
		// The cast requires the first parameter to be a String or null, and the record must carry
		// at least one parameter.
		str.append(urlEncode((String) record.getParameters()[0]));
		str.append("");
		str.append(constants[0]);
		str.append("");
		str.append(urlEncode(message));
		str.append("");
		str.append(constants[6]);
		str.append("");
		// The date pattern comes from constants[1] and is then wrapped by the constants[7]
		// template before the whole result is encoded.
		str.append(urlEncode(String.format(constants[7], formatDate(record.getMillis()))));
		return str.toString();
	}

	private String formatDate(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat(constants[1]);
		String timestamp = sdf.format(new Date(millis));
		return timestamp;
	}

	private String urlEncode(String string) {
		try {
			// Any exception here, such as from a null input or a charset name the platform does
			// not support, returns constants[5] instead of propagating.
			return URLEncoder.encode(string, constants[2]);
		} catch (Exception e) {
			return constants[5];
		}
	}

    /**
     * Cleared by the static initializer when the class loads; after that it changes only through
     * the public setter.
     */
    private static String[] sharedConstants;

    public static void setSharedConstants(String[] newSharedConstants) {
        sharedConstants = newSharedConstants;
    }
    public static String[] getSharedConstants() {
        return sharedConstants;
    }
    private static final String[] constants;
    // decodes the format constants from two encoded blocks of length-prefixed chunks
    static {
        // Works like a decoder that fills eight slots: within each block every chunk after the
        // first takes its length from the character before it, and each character is XORed with
        // the block key and a mask that cycles over seven values.
        String[] decoded = new String[8];
        int i = 0;
        String s = "";
        int l = s.length();
        char bufSize = 8;
        int off = -1;
        UrlLogFormatter.setSharedConstants(null);
        int key = 58;
        boolean lastPart = false;
        while (true) {
            char[] buf = s.substring(++off, off + bufSize).toCharArray();
            int k = 0;
            // at least one character is always decoded
            do {
                int mask;
                switch (k % 7) {
                    case 0: mask = 'Y';   break;
                    case 1: mask = '6';   break;
                    case 2: mask = '5';   break;
                    case 3: mask = ':';   break;
                    case 4: mask = '7';   break;
                    case 5: mask = 'J';   break;
                    default: mask = '&';  break;
                }
                buf[k] = (char) (buf[k] ^ (key ^ mask));
            } while (++k < buf.length);
            decoded[i++] = new String(buf).intern();
            // Moving off forward by the chunk length lands it on the next length character, which
            // the ++off in the next substring call skips.
            if ((off += bufSize) < l) {
                bufSize = s.charAt(off);
            } else if (!lastPart) {
                // continue with the second encoded block
                s = "";
                l = s.length();
                bufSize = 9;
                off = -1;
                key = 7;
                lastPart = true;
            } else {
                break;
            }
        }
        constants = decoded;
    }
}
