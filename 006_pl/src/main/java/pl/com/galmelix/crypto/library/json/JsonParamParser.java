/*
 * Parses a JSON text into a Hashtable, storing each string, boolean or null value under the most
 * recent key name. Booleans become "true" or "false". A value whose key contains a constant
 * substring is Base64-decoded through PublicProvider and then URL-decoded. Parsing proceeds only
 * while the marker from RenewStep is non-null. After parsing, that marker is set to empty when
 * TaskProcessor's marker is null.
 */
package pl.com.galmelix.crypto.library.json;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Hashtable;

import javax.json.Json;
import javax.json.stream.JsonParser;
import javax.json.stream.JsonParserFactory;

import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class JsonParamParser {

	/**
	 * Returns null when the provider throws. The bytes are turned into text with the charset named
	 * by table entry 1.
	 */
	private static String decodeBase64(String paramToDecode) {
		String decoded = null;
		try {
			byte[] bytes = new PublicProvider().b64ToBin(paramToDecode);
			decoded = new String(bytes, Charset.forName(decodedStrings[1]));
		} catch (ProviderException pe) {
			pe.printStackTrace();
		}
		return decoded;
	}

	@SuppressWarnings({ "static-access", "unused" })
	public static Hashtable<String, String> parseJson(String json) {
		// Read once. If it is null, the loop stops right after the first event and an empty map is
		// returned.
		final String newString = RenewStep.getMarker();
		Hashtable<String, String> params = new Hashtable<String, String>();

		JsonParserFactory factory = Json.createParserFactory(null);

		JsonParser parser = null;
		// Cleared after every stored value. Object and array events fall to the default branch and
		// store nothing.
		String key = null;
		// the parser is left open when the marker is missing
		boolean closeParser = true;
		try {
			parser = factory.createParser(new StringReader(json));
			while (parser.hasNext()) {
				JsonParser.Event event = parser.next();
				if (newString == null) {
					closeParser = false;
					break;
				}
				switch (event) {
				case KEY_NAME:
					key = parser.getString();
					break;

				case VALUE_STRING: {
					String value = parser.getString();
					// For example, a value that Base64-decodes to "a%20b" is stored as "a b",
					// using the charset name in table entry 2.
					if (key.contains(decodedStrings[0])) {
						value = URLDecoder.decode(decodeBase64(value),
								decodedStrings[2]);
					}
					params.put(key, value);
					key = null;
					break;
				}

				case VALUE_FALSE:
					params.put(key, Boolean.toString(false));
					key = null;
					break;

				case VALUE_TRUE:
					params.put(key, Boolean.toString(true));
					key = null;
					break;

				case VALUE_NULL:
					params.put(key, null);
					key = null;
					break;

				default:
					break;
				}
			}
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			// An unsupported charset name discards the whole map instead of returning the entries
			// already parsed.
			params = null;
		} finally {
			if (closeParser && parser != null) {
				parser.close();
			}
		}

		if (TaskProcessor.getMarker() == null) {
			RenewStep.setMarker("");
		}
		return params;
	}

	private final static String[] decodedStrings;
	// Decodes the string constants of this class.
	static {
		final String packed = "";
		final int packedLength = packed.length();
		String[] strings = new String[3];
		int count = 0;
		// There are three strings, and the first chunk is 3 characters long. Each later length
		// comes from the character after the previous chunk.
		int len = 3;
		int index = -1;
		while (true) {
			char[] chars = packed.substring(++index, index + len).toCharArray();
			int pos = 0;
			do {
				int seg;
				if (pos % 7 == 0) {
					seg = 55;
				} else if (pos % 7 == 1) {
					seg = 118;
				} else if (pos % 7 == 2) {
					seg = 73;
				} else if (pos % 7 == 3) {
					seg = 92;
				} else if (pos % 7 == 4) {
					seg = 121;
				} else if (pos % 7 == 5) {
					seg = 90;
				} else {
					seg = 105;
				}
				// The mask is 29 XORed with a seven-step cycle. At pos 0 it is 29 ^ 55 = 42.
				chars[pos] = (char) (chars[pos] ^ (29 ^ seg));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			index += len;
			if (index < packedLength) {
				len = packed.charAt(index);
				continue;
			}
			// There is a single group, so the loop ends once index reaches the end of the packed
			// text.
			break;
		}
		decodedStrings = strings;
	}
}
