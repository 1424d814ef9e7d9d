/*
 * Builds one newline-terminated log line in plain text. The message is cut after a marker, then
 * the joined trace codes, local host address, the record's first parameter, the message and a
 * formatted timestamp are appended in that order. Labels and the date patterns come from a
 * six-entry static table filled once by unpack. The class has no switch of its own and reads
 * EncodedRecordFormatter's static flag, so loading that class makes enabled the default; when the
 * flag is false, format returns only the host address.
 */
package pl.com.galmelix.logging.format;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class RecordFormatter extends SimpleFormatter {

    private static final String[] port_tbl;

    static {
        // Both unpack calls write into this one table; the second begins at the index the first
        // returns.
        String[] table = new String[6];
        int count = unpack("", 8, 101, table, 0);
        unpack("", 7, 40, table, count);
        port_tbl = table;
    }

    private LogConfig logMarker;
    /**
     * Unlike in EncodedRecordFormatter, values here are appended without URL encoding.
     */
    String traceCodes = "";
    String host = null;

    public RecordFormatter(final LogConfig marker,Map<String, String> ic) {
    	// Read once, so later flag changes do not alter the trace codes this instance already
    	// built.
    	boolean enabled = EncodedRecordFormatter.getEnabled();
        logMarker = marker;
        
        try {
            host = InetAddress.getLocalHost().getHostAddress();
        } catch(Exception e) {
        }
        
        traceCodes ="";
        if (ic!=null){
        	StringBuffer sb = new StringBuffer();
        	// Entry order follows the map's key iteration, so a HashMap gives no fixed order.
        	for (Iterator<String> it = ic.keySet().iterator();it.hasNext(); ) {
        		String key = it.next();
        		String valueString = ic.get(key);
				sb.append(key);
				sb.append("");
				sb.append(valueString);
				// when disabled only the first entry is taken
				if (!enabled)
					break;
				if (it.hasNext())
					sb.append("");
        	}
        
        	traceCodes = sb.toString();
        }
    }

    @Override
    public String format(final LogRecord record) {
    
    	// Unlike in the constructor, the flag is checked on every call, so toggling it takes
    	// effect on the next record.
    	boolean disable = EncodedRecordFormatter.isDisabled();
    	String message = record.getMessage();
        int label_pos = record.getMessage().indexOf(logMarker.toString());
        if (label_pos >= 0) {
            message = message.substring(label_pos + logMarker.toString().length());
        }

		StringBuilder buf = new StringBuilder();
        
        // The trace codes are appended before the disabled check. When disabled, the buffer is
        // discarded and the host address is returned, which is null if the lookup failed.
        buf.append(traceCodes);
        buf.append("");
        // when disabled only the host address is returned
        if (disable)
        	return host;
        	
        if (host != null) {
            buf.append(port_tbl[2]);
            buf.append("");
            buf.append(host);
            buf.append("");
        }

        buf.append(port_tbl[4]);
        buf.append("");
        // Appended through StringBuilder.append(Object), so a null element prints as "null", but
        // an empty or null array throws.
        buf.append(record.getParameters()[0]);
        buf.append("");
        buf.append(port_tbl[0]);
        buf.append("");
        buf.append(message);
        buf.append("");
        buf.append(port_tbl[1]);
        buf.append("");
        // Entry 5 is a format template filled with the time text that formatTime produces from
        // pattern entry 3.
        buf.append(String.format(port_tbl[5], formatTime(record.getMillis())));
        buf.append("\n");
        return buf.toString();
    }
    
    private String formatTime(final long time) {
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // calls or threads.
        SimpleDateFormat sdf = new SimpleDateFormat(port_tbl[3]);
        return sdf.format(new Date(time));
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
                // Each char is XORed with key ^ mask(j); repeating the same step restores the
                // input.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            table[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 110;
            case 1:
                return 89;
            case 2:
                return 35;
            case 3:
                return 95;
            case 4:
                return 53;
            case 5:
                return 103;
            default:
                return 53;
        }
    }
}
