/*
 * Builds a single-line log entry from a record. It cuts the message after a marker, then joins a
 * prebuilt trace-code header, the local host address, the record's first parameter, the message
 * and a formatted timestamp, URL-encoding each value. Field labels, the charset name and the date
 * patterns come from a static table filled once by unpack. A static enabled flag, also read by
 * RecordFormatter, is checked in both the constructor and format; when it is false the constructor
 * keeps only the first map entry and format returns just the trimmed header.
 */
package pl.com.galmelix.logging.format;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class EncodedRecordFormatter extends SimpleFormatter {

	/**
	 * Class-wide switch. The static initializer sets it to true, so every instance sees the same
	 * value until setEnabled changes it.
	 */
	private static boolean enabled;
	private static final String[] port_tbl;

	static {
		setEnabled(true);
		String[] table = new String[8];
		// The second unpack call starts at the index the first returns, so both calls fill one
		// eight-slot table in order.
		int count = unpack("", 8, 112, table, 0);
		unpack("", 7, 92, table, count);
		port_tbl = table;
	}

	String host = null;
	String header = "";
	private LogConfig logMarker;
	
	public EncodedRecordFormatter(final LogConfig marker, Map<String,String> traceCodes) {
		boolean enabled = getEnabled();
		this.logMarker = marker;
		try {
			// Left null if the lookup throws; format then leaves out the host segment.
			this.host = InetAddress.getLocalHost().getHostAddress();
		} catch(Exception e) {
		}
		if (traceCodes!=null){
			StringBuffer sb = new StringBuffer();
			for (Iterator<String>it = traceCodes.keySet().iterator();it.hasNext(); ) {
				String key = it.next();
				String valueString = traceCodes.get(key);
				sb.append(key);
				sb.append("");
				sb.append(urlEncode(valueString));
				// when disabled only the first entry is taken
				if (!enabled)
					break;
				if (it.hasNext())
					sb.append("");
			}
			this.header = sb.toString();
		}
	}

	@Override
	public String format(final LogRecord record) {
		String message = record.getMessage();
		boolean enabled = getEnabled();
		// Only the text after the first occurrence of the marker is kept: "ab#Mxyz" with marker
		// "#M" becomes "xyz". Without a match, the whole message stays.
		int label_pos = record.getMessage().indexOf(logMarker.toString());
		if (label_pos >= 0) {
			message = message.substring(label_pos + logMarker.toString().length());
		}

		StringBuilder buf = new StringBuilder();
		// when disabled the trimmed header is returned
		String txt = header.trim();
		
		if (enabled){
			if (txt.length()>0) {
				buf.append(header);
				buf.append("");
			}
			txt = host;
		}

			if (enabled){
				if (host != null) {
					buf.append(port_tbl[2]);
					buf.append("");
					buf.append(urlEncode(host));
					buf.append("");
				}
			}
				
			if (enabled) {
				buf.append(port_tbl[6]);
				buf.append("");
				// The record must carry a parameter array whose first element is a String, or this
				// line throws.
				buf.append(urlEncode((String)record.getParameters()[0]));
				buf.append("");
			}

			if (enabled){
				buf.append(port_tbl[0]);
				buf.append("");
				buf.append(urlEncode(message));
				buf.append("");
			}
			
			// Each block tests the same flag, so when enabled, txt ends up as the full buffer
			// rather than the host assigned above.
			if (enabled){
				buf.append(port_tbl[1]);
				buf.append("");
				buf.append(urlEncode(String.format(port_tbl[4], formatTime(record.getMillis()))));
				String txtb = buf.toString();
				txt = txtb;
			}
		return txt;
	}

	private String formatTime(final long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(port_tbl[5]);
		return sdf.format(new Date(time));
	}

	private String urlEncode(String str) {
		try {
			// The table entry serves as the charset name. Any failure, including a null input,
			// yields a fixed fallback entry instead of an exception.
			return URLEncoder.encode(str, port_tbl[3]);
		} catch (Exception e) {
			return port_tbl[7];
		}
	}

	public static void setEnabled(boolean en) {
		enabled = en;
	}
	
	public static boolean getEnabled() {
		return enabled;
	}
	
	public static boolean isDisabled() {
		if (!getEnabled())
			return true;
		return false;
	}

	/**
	 * Splits the packed text into length-prefixed chunks, unmasks each chunk with the key
	 * and stores it in the table from the given index on; returns the next free index.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] table, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				// XOR is its own inverse, so applying key ^ mask(j) recovers each character; the
				// mask repeats every seven positions.
				chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
				j++;
			} while (j < chars.length);
			table[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			// After the first chunk, each chunk's length is read from the char just before it.
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 116;
			case 1:
				return 86;
			case 2:
				return 10;
			case 3:
				return 101;
			case 4:
				return 34;
			case 5:
				return 118;
			default:
				return 54;
		}
	}
	
}
