/*
 * Formats each log record as one line: a header built from the extra fields, the local host
 * address when one was found, the record's first parameter, the message and a timestamp. Labels
 * and the date pattern come from a static string table decoded once at class load. The constructor
 * builds the header and looks up the host address, and format reuses both on every call. When
 * EncodedLogFormatter.getKeys() returns non-null, the header keeps only the first field and format
 * returns the cached host address instead of a formatted line.
 */
package pl.com.galmelix.logging2;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class ContextLogFormatter extends SimpleFormatter {

	private LogConfig config;
	String header = "";
	/**
	 * Stays null if the local host lookup throws, and format then leaves out the host part.
	 */
	String hostAddress = null;
	
	public ContextLogFormatter(LogConfig config,
			Map<String, String> additionalFields) {
		int[] name = EncodedLogFormatter.getKeys();
		this.config = config;

		try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
		}

        if (additionalFields != null) {
            StringBuffer buffer = new StringBuffer();
            Iterator<String> it = additionalFields.keySet().iterator();
            while (it.hasNext()) {
            	String key = it.next();
            	String value = additionalFields.get(key);
            	
            	buffer.append(key);
            	buffer.append("");
            	buffer.append(value);
                // A non-null key array stops the loop after the first pair, so the header holds a
                // single field.
                if (name != null) {
                    break;
                }
                
                // Stops before the last pair so no separator trails the header.
                if (!it.hasNext()) {
                    break;
                }
                buffer.append("");
            	
                if (name != null) {
                    break;
                }
            }
            header = buffer.toString();
        }
    }

	@Override
	public String format(LogRecord record) {
			String message = record.getMessage();
			int[] name = EncodedLogFormatter.getKeys();
			
			// Keeps only the text after the first occurrence of the config text: for "abcCFGxyz"
			// with config "CFG", idx is 3 and the message becomes "xyz". The record's message must
			// be non-null.
			int idx = record.getMessage().indexOf(config.toString());
			if (idx >= 0) {
				message = message.substring(idx + config.toString().length());
			}
		
			StringBuilder sb = new StringBuilder();
		    sb.append(header);
	        sb.append("");
	        
	        String address = hostAddress;
	    	
	        if (name == null) {
	            if (address != null) {
	                sb.append(strings[3]);
	                sb.append("");
	                sb.append(hostAddress);
	                sb.append("");
	            }
		        sb.append(strings[2]);
		        sb.append("");
		        // The record must carry at least one parameter.
		        sb.append(record.getParameters()[0]);
		        sb.append("");
		        sb.append(strings[0]);
		        sb.append("");
		        sb.append(message);
		        sb.append("");
		        sb.append(strings[1]);
		        sb.append("");
		        sb.append(String.format(strings[5], formatMillis(record.getMillis())));
		        sb.append("\n");
	            
	            address = sb.toString();
	        }
	        return address;
	    }

	/**
	 * Creates a new SimpleDateFormat on each call, since that class is not thread-safe.
	 */
	private String formatMillis(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat(strings[4]);
		return sdf.format(new Date(ms));
	}
	

	private static final String[] strings;
	// Decodes the string table; each block stores the length of every further chunk inline
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\b';
		// pos starts at -1 so the increment before each read lands on the chunk start: with
		// chunkLength 8 the first chunk is chars 0 to 7, the char at 8 gives the next length, and
		// the next chunk starts at 9.
		int pos = -1;
		int key = 22;
		boolean lastBlock = false;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
			if ((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = '\u0015';
			pos = -1;
			key = 105;
			lastBlock = true;
		}
		strings = decoded;
	}

	/**
	 * Each char is XORed with key ^ mask, and the mask cycles with the index mod 7. The chunk must
	 * not be empty, because the do-while reads index 0 first.
	 */
	private static String decode(String chunk, int key) {
		char ac[] = chunk.toCharArray();
		int k = 0;
		do {
			char c = ac[k];
			int mask;
			switch (k % 7) {
			case 0: // '\0'
				mask = 35;
				break;

			case 1: // '\001'
				mask = 60;
				break;

			case 2: // '\002'
				mask = 74;
				break;

			case 3: // '\003'
				mask = 108;
				break;

			case 4: // '\004'
				mask = 20;
				break;

			case 5: // '\005'
				mask = 15;
				break;

			default:
				mask = 52;
				break;
			}
			ac[k] = (char) (c ^ (key ^ mask));
			k++;
		} while (k < ac.length);

		return (new String(ac)).intern();
	}

}
