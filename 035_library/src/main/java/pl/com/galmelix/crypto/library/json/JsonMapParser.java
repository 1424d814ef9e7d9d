/*
 * Turns a JSON document into a flat Hashtable of string keys and string values by streaming its
 * parser events. Strings, booleans and nulls are recorded against the most recent key name;
 * booleans become "true" or "false", and a null removes the key. When a key contains one of the
 * strings rebuilt in the static block, its value is Base64-decoded with PublicProvider, turned
 * into text in the charset named by another of those strings, and then URL-decoded with the third.
 * Nested objects share the one map, so a repeated key name anywhere overwrites the earlier value.
 */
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

public class JsonMapParser
{

	/**
	 * Three strings rebuilt at class load: index 0 names the URL-decoding charset, index 1 is the
	 * key marker tested with contains, and index 2 names the charset for the Base64 output.
	 */
	private static final String[] strings;

	/**
	 * Walks s in chunks, XOR-ing each character with 32 combined with one of seven keys chosen by
	 * its position in the chunk, and stores each chunk as an interned string.
	 */
	static
	{
		final String[] decoded = new String[3];
		int count = 0;
		final String s = "";
		final int length = s.length();
		int chunkLength = 5;
		int pos = -1;
		// Each chunk is XOR-decoded; the character after a chunk holds the next chunk's length
		while (true)
		{
			pos++;
			final char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int key;
				// The key cycles every seven characters, so the eighth character of a chunk uses
				// the same key as the first.
				switch (i % 7)
				{
					case 0:
						key = 5;
						break;
					case 1:
						key = 121;
						break;
					case 2:
						key = 20;
						break;
					case 3:
						key = 88;
						break;
					case 4:
						key = 39;
						break;
					case 5:
						key = 71;
						break;
					default:
						key = 7;
						break;
				}
				chars[i] = (char) (chars[i] ^ (32 ^ key));
				i++;
			}
			while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < length)
			{
				chunkLength = s.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	/**
	 * Returns null after printing the error when PublicProvider rejects the input.
	 */
	private static String decodeBase64(final String s)
	{
		try
		{
			return new String(new PublicProvider().b64ToBin(s),
					Charset.forName(JsonMapParser.strings[2]));
		}
		catch (final ProviderException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public static Hashtable<String, String> parseJsonToMap(final String str)
	{
		Hashtable<String, String> hashtable = new Hashtable<>();
		// A null configuration map gives the factory its default settings.
		final JsonParserFactory jsonParserFactory = Json.createParserFactory(null);
		JsonParser jsonParser = null;
		String key = null;
		try
		{
			jsonParser = jsonParserFactory.createParser(new StringReader(str));

			while (jsonParser.hasNext())
			{
				final Event event = jsonParser.next();
				switch (event)
				{
					case KEY_NAME:
						key = jsonParser.getString();
						break;
					case VALUE_STRING:
					{
						String value = jsonParser.getString();
						if (key.contains(JsonMapParser.strings[1]))
						{
							value = URLDecoder.decode(decodeBase64(value), JsonMapParser.strings[0]);
						}
						hashtable.put(key, value);
						// Key is cleared after each scalar value so that each key name pairs with
						// exactly one value.
						key = null;
						break;
					}
					case VALUE_TRUE:
						hashtable.put(key, Boolean.toString(true));
						key = null;
						break;
					case VALUE_FALSE:
						hashtable.put(key, Boolean.toString(false));
						key = null;
						break;
					case VALUE_NULL:
						// Hashtable cannot hold null values; a null value leaves the key unmapped
						hashtable.remove(key);
						key = null;
						break;
					default:
						break;
				}
			}
		}
		catch (final UnsupportedEncodingException ex)
		{
			// When the URL decoder does not support the charset, the whole result becomes null
			// rather than a partial map.
			hashtable = null;
			ex.printStackTrace();
		}
		finally
		{
			// jsonParser is still null if createParser threw, so close is skipped in that case.
			if (jsonParser != null)
			{
				jsonParser.close();
			}
		}
		return hashtable;
	}
}
