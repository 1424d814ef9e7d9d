/*
 * Builds each log record into a string of URL-encoded fields: a header made once from the given
 * properties, the local host address when it resolves, the record's first parameter, the message
 * with everything up to the configured marker cut off, and a timestamp. The constructor fixes the
 * header and host address, and format reuses them for every record. Field labels, the date
 * pattern, the charset name and the fallback value come from a static string table filled when the
 * class loads.
 */
package pl.com.galmelix.logging;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.filter.LogConfig;

public class EncodedLogFormatter extends SimpleFormatter{
    
	private LogConfig config;

	String header = "";
	String hostAddress = null;
		
	public EncodedLogFormatter(LogConfig config, Map<String, String> properties){
		this.config = config;
		
		// A failed lookup is swallowed and leaves hostAddress null, so format leaves out the host
		// field.
		try {
			String addr = InetAddress.getLocalHost().getHostAddress();
			hostAddress = addr;
		} catch (Exception e) {
		}
		
		if (properties != null) {
			StringBuffer sb = new StringBuffer();
			for (Iterator<String> it = properties.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				String val = properties.get(key);
				try {
					// urlEncode already turns encoder failures into the table's fallback string,
					// and entries follow the map's key iteration order.
					String valEncoded = urlEncode(val);
					sb.append(key).append("").append(valEncoded);
					if (it.hasNext()) {
						sb.append("");
					}
				} catch (Exception e) {
				}

			}
			this.header = sb.toString();
		}
	} 

	public String format(LogRecord record){		
		String message = record.getMessage();
		// Cuts the message after the first match of the config's string form: for message
		// "abcTAGdone" and config "TAG" the index is 3 and substring(6) leaves "done". With no
		// match the whole message is kept.
		int messageStartIdx = record.getMessage().indexOf(config.toString());
		if (messageStartIdx >= 0){
			message = message.substring(messageStartIdx + config.toString().length());
		}
		StringBuilder sb = new StringBuilder();
		String hrd = header.trim();
		if (hrd.length() > 0) {
			sb.append(header).append("");
		}
		String addr = hostAddress;
		if (addr != null){
			sb.append(strings[6]).append("").append(urlEncode(hostAddress)).append("");
		}
		// getParameters() must hold at least one element, and its first entry must be a String, or
		// the index or the cast throws.
		sb.append(strings[3]).append("").append(urlEncode((String)record.getParameters()[0])).append("");
		sb.append(strings[4]).append("").append(urlEncode(message)).append("");
		sb.append(strings[2]).append("").append(urlEncode(String.format(strings[5], formatDate(record.getMillis()))));
		String hash = sb.toString();
		return hash; 
	}
	
	private String formatDate(long millis){
		// A new SimpleDateFormat on each call, because instances carry mutable state and must not
		// be shared between threads that call format.
		SimpleDateFormat formatter = new SimpleDateFormat(strings[1]);
		Date date = new Date(millis);
		return formatter.format(date);
	}
	
	private String urlEncode(String value){
		try{
			return URLEncoder.encode(value, strings[7]);
		}catch(Exception e){
			return strings[0];
		}
	}
	
	private static int[] state;
	/** The obfuscator's switch 007's PlainLogFormatter tests, as 007's copy holds it: unset, the ordinary path. */
	private static int mode;
    public static int computeFlags() {
        return mode == 0 ? 0x40 : 0;
    }
    public static void setState(int[] state) {
    	EncodedLogFormatter.state = state;
    }
    public static int[] getState() {
    	return state;
    }
    
	private final static String[] strings;
	static
	{
		// Decodes the string table from two XOR-obfuscated blobs of length-prefixed chunks
		String[] decoded = new String[8];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		setState(new int[5]);
		int chunkLength = 3;
		int key = 37;
		int pos = -1;
		boolean secondBlob = false;
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask cycles by index modulo 7, so index 8 takes mask 121, and with key 37
				// that char is XORed with 37^121 = 92.
				switch (i % 7) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 121;
					break;
				case 2:
					mask = 92;
					break;
				case 3:
					mask = 70;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 117;
					break;
				default:
					mask = 47;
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
			chunkLength = 2;
			pos = -1;
			key = 18;
			secondBlob = true;
		}
		strings = decoded;
	}
}
