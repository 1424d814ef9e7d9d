package pl.com.galmelix.crypto.library.json;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonParser;
import javax.json.stream.JsonParser.Event;

import pl.com.galmelix.crypto.library.FeatureGate;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class JsonMapReader {

	private static final String[] strings;

	static {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength));
			if ((pos += chunkLength) >= length)
				break;
			chunkLength = data.charAt(pos);
		}
		strings = decoded;
	}

	// XOR-decodes one chunk of the packed string table
	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 7;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 36;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 18;
					break;
			}
			chars[i] = (char) (chars[i] ^ (51 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static String fromBase64(String input) {
		try {
			return new String(new PublicProvider().b64ToBin(input), StandardCharsets.UTF_8);
		} catch (ProviderException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Map<String, String> parseJson(String caCertificate){
		Map<String, String> mapa = new HashMap<>();
		boolean flag = FeatureGate.controlFlag();
		try(JsonParser obiektJsonA = Json.createParserFactory(null).createParser(new StringReader(caCertificate))){
			String name = null;
			while(obiektJsonA.hasNext()){
				Event e = obiektJsonA.next();
				if(flag)
					return mapa;
				switch(e){
					case KEY_NAME:
						name = obiektJsonA.getString();
						break;
					case VALUE_STRING:
						String valueS = obiektJsonA.getString();
						if(name != null && name.contains(strings[0]))
							mapa.put(name, URLDecoder.decode(fromBase64(valueS), strings[1]));
						else
							mapa.put(name, valueS);
						name = null;
						break;
					case VALUE_NULL:
						mapa.put(name, null);
						name = null;
						break;
					case VALUE_TRUE:
						mapa.put(name, Boolean.toString(true));
						name = null;
						break;

					case VALUE_FALSE:
						mapa.put(name, Boolean.toString(false));
						name = null;
						break;

					case END_OBJECT:
					case VALUE_NUMBER:
					default:
						break;
				}
			}
		}
		catch(UnsupportedEncodingException e){
			mapa=null;
			e.printStackTrace();
		}
		return mapa;
	}

	private JsonMapReader() {
	}
}
