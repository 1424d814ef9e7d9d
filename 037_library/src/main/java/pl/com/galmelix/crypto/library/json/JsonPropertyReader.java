package pl.com.galmelix.crypto.library.json;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Hashtable;

import javax.json.Json;
import javax.json.stream.JsonParser;
import javax.json.stream.JsonParser.Event;
import javax.json.stream.JsonParserFactory;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Simple JSON parser that reads key/value pairs into a property table.
 */
public class JsonPropertyReader {
	
	private static final String[] decodedStrings;

	// Strings are stored as length-prefixed chunks, each one XOR-masked.
	static {
		String[] values = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0003';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 112;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 104;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 68;
						break;
					default:
						mask = 36;
						break;
				}
				chars[index] = (char) (chars[index] ^ (120 ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			break;
		}
		decodedStrings = values;
	}
	
	private static String decodeString(final String b64) {
		try {
			return new String( new PublicProvider().b64ToBin(b64), Charset.forName(decodedStrings[1]));
		} catch (ProviderException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Parses a JSON string into a table of key/value pairs.
	 * String values whose key contains a marker are Base64-decoded and then URL-decoded.
	 * @param json JSON string.
	 * @return the parsed table, or null if a value could not be decoded
	 */
	public static Hashtable<String, String> parseJson(final String json) {
		Hashtable<String, String> prop = new Hashtable<String, String>();
		Event ev = null;		
		JsonParserFactory factory = Json.createParserFactory(null);
		JsonParser parser = null;
		String key = null;
		try {
		    parser = factory.createParser(new StringReader(json));
		    while (parser.hasNext()) {
		        ev = parser.next();
		        switch(ev) {
		        	case KEY_NAME:
		        		key = parser.getString();
		        		break;
			        case VALUE_TRUE:
		        		prop.put(key, Boolean.toString(true));
		        		key = null;
		        		break;
		        	case VALUE_FALSE:
		        		prop.put(key, Boolean.toString(false));
		        		key = null;
		        		break;
		        	case VALUE_STRING:
		        		String value = parser.getString();
		        		if ( key.contains(decodedStrings[0] ) ) {
		        			value = URLDecoder.decode( decodeString(value), decodedStrings[2]);		        			
		        		}
		        		prop.put(key, value);
		        		key = null;
		        		break;
		        	case VALUE_NULL:
		        		prop.put(key, null);
		        		key = null;
		        		break;
		        	default:
		        		break;
				}
		    }
		}
		catch (UnsupportedEncodingException e) {
			prop = null;
			e.printStackTrace();
		}
		finally {
			if (parser != null) parser.close();
		}
		return prop;
	}
		
}
