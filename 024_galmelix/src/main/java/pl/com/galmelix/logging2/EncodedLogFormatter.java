package pl.com.galmelix.logging2;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import pl.com.galmelix.logging.config.LogConfig;

public class EncodedLogFormatter extends SimpleFormatter {

	private LogConfig config;
	String header = "";
	String hostAddress = null;
	
	public EncodedLogFormatter(LogConfig config, Map<String, String> additionalFields) {
		String name = getContextName();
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
				
				try {
					buffer.append(key);
					buffer.append("");
					buffer.append(encodeUrl(value));
					if (name != null)
						break;
					
					if (!it.hasNext()) 
						break;
					
					buffer.append("");
				} catch (Exception ex) {
				}
				
				if (name != null)
					break;
			}
			header = buffer.toString();
		}
	}

	@Override
	public String format(LogRecord record) {
			String message = record.getMessage();
			String name = getContextName();
			
			int idx = record.getMessage().indexOf(config.toString());
			if (idx >= 0) {
				message = message.substring(idx + config.toString().length());
			}
			
			StringBuilder sb = new StringBuilder();
			String address = header.trim();
			
	        if (name == null) {
	            if (address.length() > 0) {
		            sb.append(header);
		            sb.append("");
	            }
	            address = hostAddress;
	        }
			
	        if (name == null) {
	            if (address != null) {
		            sb.append(strings[0]);
		            sb.append("");
		            sb.append(encodeUrl(hostAddress));
		            sb.append("");
	            }
	            sb.append(strings[7]);
	            sb.append("");
	            sb.append(encodeUrl((String) record.getParameters()[0]));
	            sb.append("");
	            sb.append(strings[5]);
	            sb.append("");
	            sb.append(encodeUrl(message));
	            sb.append("");
	            sb.append(strings[2]);
	            sb.append("");
	            sb.append(encodeUrl(String.format(strings[4], 
	            		formatMillis(record.getMillis()))));
	            
	            address = sb.toString();
	        }
			return address;
	    }

	private String formatMillis(long ms) {
		SimpleDateFormat sdf = new SimpleDateFormat(strings[1]);
		return sdf.format(new Date(ms));
	}

	private String encodeUrl(String value) {
		try {
			return URLEncoder.encode(value, strings[3]);
		} catch (Exception ex) {
			return strings[6];			
		}
	}
	
	private static String contextName;
	
	static {
		setContextName((String) null);
	}
	
	public static void setContextName(String name) {
		contextName = name;
	}

	public static String getContextName() {
		return contextName;
	}
	

	
	private static final String[] strings;
	// Decodes the string table; each block stores the length of every further chunk inline
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\u0002';
		int pos = -1;
		int key = 70;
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
			chunkLength = '\u0003';
			pos = -1;
			key = 20;
			lastBlock = true;
		}
		strings = decoded;
	}

	private static String decode(String chunk, int key) {
		char ac[] = chunk.toCharArray();
		int l = 0;
		do {
			char c = ac[l];
			int mask;
			switch (l % 7) {
			case 0: // '\0'
				mask = 109;
				break;

			case 1: // '\001'
				mask = 117;
				break;

			case 2: // '\002'
				mask = 64;
				break;

			case 3: // '\003'
				mask = 76;
				break;

			case 4: // '\004'
				mask = 28;
				break;

			case 5: // '\005'
				mask = 122;
				break;

			default:
				mask = 51;
				break;
			}
			ac[l] = (char) (c ^ (key ^ mask));
			l++;
		} while (l < ac.length);

		return (new String(ac)).intern();
	}

}
