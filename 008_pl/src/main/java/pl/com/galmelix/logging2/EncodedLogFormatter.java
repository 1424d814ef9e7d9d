/*
 * Turns log records into one string of name/value parts with each value URL-encoded. The
 * constructor builds a header from the parameter map, encoding each value, and keeps the local
 * host address. format then cuts the message down to the text after the tag, and appends the
 * header, host, first record parameter, message and formatted time, each encoded by encode.
 * Labels, the date pattern and the charset name are looked up by index in the static table, which
 * is filled once when the class loads and shared by all instances.
 */
package pl.com.galmelix.logging2;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

/**
 * Log formatter that URL-encodes the header values, the host address, the first
 * record parameter, the message and the time.
 */
public class EncodedLogFormatter extends SimpleFormatter {
	/**
	 * Filled by the static initializer and read by index in format, formatDate and encode.
	 */
	private static final String[] strings;
	/**
	 * The static initializer sets this to null through setKeys; within this class only getKeys
	 * reads it.
	 */
	private static int[] keys = null;
	String header = "";
	private LogConfig tag;
	/**
	 * Stays null if the host lookup fails, and format then leaves out the host part.
	 */
	String hostAddress = null;

	// Decodes the string table: each blob holds length-prefixed segments masked with a key
	static {
		String[] decoded = new String[8];
		int count = 0;
		setKeys(null);
		int[] mask = {127, 84, 78, 25, 44, 59, 98};
		String[] blobs = {"", ""};
		int[] firstLengths = {2, 7};
		int[] blobKeys = {50, 11};
		for (int blob = 0; blob < blobs.length; blob++) {
			String data = blobs[blob];
			int segmentLength = firstLengths[blob];
			int pos = 0;
			while (true) {
				char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					// Each char is XORed with the blob key and a mask entry that repeats every 7
					// chars, so blob 0, index 8 uses 50 ^ mask[1] = 50 ^ 84 = 102.
					chars[n] = (char) (chars[n] ^ (blobKeys[blob] ^ mask[n % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += segmentLength;
				if (pos >= data.length()) {
					break;
				}
				// The char after a segment gives the next segment's length as its code, and pos
				// then steps past that length char.
				segmentLength = data.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

	public EncodedLogFormatter(LogConfig tag, Map<String,String> logParams) {
		this.tag = tag;
		try {
			InetAddress localMachine = InetAddress.getLocalHost();
			hostAddress = localMachine.getHostAddress();
		} catch(Exception any) {
		}
		if (logParams != null) {
			StringBuffer forPrint = new StringBuffer();
			// Entries follow the map's key-set order.
			for (Iterator itw = logParams.keySet().iterator(); itw.hasNext();) {
				String pname = (String)itw.next();
				String pvalue = logParams.get(pname);
				// An exception for one entry is swallowed and the loop goes on, which can leave
				// that entry partly written.
				try {
					forPrint.append(pname);
					forPrint.append("");
					forPrint.append(encode(pvalue));
					if (itw.hasNext()) {
						forPrint.append("");
					}
				} catch(Exception ie) {
				}
			}
			header = forPrint.toString();
		}
	}

	@Override
	public String format(LogRecord record) {
		String message = record.getMessage();
		// Keeps only the text after the first match of the tag, so tag "X" in "abcXdef" gives
		// indexOf 3 and substring(4) = "def".
		int indexOf = record.getMessage().indexOf(tag.toString());
		if (indexOf>=0) {
			message = message.substring(indexOf+tag.toString().length());
		}
		StringBuilder builder = new StringBuilder();
		// The header is trimmed only to test it, so an all-whitespace header is skipped but the
		// untrimmed one is appended.
		String result = header.trim();
		String host = result;
		if (host.length()>0) {
			builder.append(header);builder.append("");
		}
		host = hostAddress;
		if (host!=null) {
			builder.append(strings[3]);builder.append("");builder.append(encode(hostAddress));builder.append("");			        	
		}
		// Needs at least one record parameter, and the first must be a String or the cast throws.
		builder.append(strings[6]);builder.append("");builder.append(encode((String)record.getParameters()[0]));builder.append("");
		builder.append(strings[1]);builder.append("");builder.append(encode(message));builder.append("");			        
		builder.append(strings[4]);builder.append("");
		// The date is formatted with pattern strings[2], placed into format string strings[0], and
		// only then encoded.
		builder.append(encode(String.format(strings[0], formatDate(record.getMillis()))));
		result = builder.toString();
		return result;
	}

	private String formatDate(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat(strings[2]);
		Date date = new Date(millis);
		return sdf.format(date);
	}

	private String encode(String error) {
		// On any failure, such as a null value or an unsupported charset, a fixed fallback string
		// is returned instead of an exception.
		String encoding = strings[7];
		try {
			return URLEncoder.encode(error, encoding);
		} catch(Exception it) {
			return strings[5];
		}
	}

	/**
	 * Replaces the static array that every instance shares.
	 */
	public static void setKeys(int[] keys) {
		EncodedLogFormatter.keys = keys;
	}

	public static int[] getKeys() {
		return keys;
	}  
}
