/*
 * Turns a JSON text into a flat map of keys to string values by pairing each scalar value with the
 * key last seen in a streaming parse. Values under keys containing one table entry are
 * Base64-decoded as UTF-8 and then URL-decoded, with the other entry as the charset name. The
 * two-entry table is unmasked once in the static block. A flag read at the start of each call can
 * make the method return an empty map.
 */
package pl.com.galmelix.crypto.library.json;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonParser;
import javax.json.stream.JsonParserFactory;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class JsonMapParser {

    private static final String[] decodedStrings;

    // The string table is stored XOR-masked in length-prefixed chunks.
    static {
        // Entry 0 is used as the charset name for URL decoding and entry 1 as the key marker.
        final String[] result = new String[2];
        int indexed = 0;
        final String encoded = "";
        final int len = "".length();
        int step = 5;
        int px = -1;
        while (true) {
            px++;
            final char[] oData = encoded.substring(px, px + step).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                // Each char is XORed with the fixed key 54 combined with the mask for its position
                // modulo 7.
                oData[index] = (char) (oData[index] ^ (54 ^ mask));
                index++;
            } while (index < oData.length);
            result[indexed++] = new String(oData).intern();
            px += step;
            if (px >= len) {
                break;
            }
            step = encoded.charAt(px);
        }
        decodedStrings = result;
    }

    private static String decodeBase64(String value) {
        try {
            // Returns null, after printing the stack trace, when the provider rejects the input.
            return new String(new PublicProvider().b64ToBin(value), StandardCharsets.UTF_8);
        } catch (ProviderException providerException) {
            providerException.printStackTrace();
            return null;
        }
    }

    @SneakyThrows
    public static Map<String, String> parseJsonToMap(String jsonString) {

        // When the flag is 0, the loop returns on the first event, before any entry is stored, so
        // the caller gets an empty map.
        final int flag = ParserFlags.value();
        Map<String, String> jsonMap = new HashMap<>();
        JsonParserFactory jsonParserFactory;
        // A null configuration gives a factory with default settings.
        jsonParserFactory = Json.createParserFactory(null);
        String newKey = null;
        try (JsonParser jsonParser = jsonParserFactory.createParser(new StringReader(jsonString))) {
            while (jsonParser.hasNext()) {
                JsonParser.Event event = jsonParser.next();
                if (flag == 0) {
                    return jsonMap;
                }
                switch (event) {
                    case KEY_NAME:
                        // Nesting is not tracked, so keys of inner objects land in the same map,
                        // and a later equal key overwrites the earlier value.
                        newKey = jsonParser.getString();
                        break;
                    case VALUE_STRING:
                        String value = jsonParser.getString();
                        if (newKey != null) {
                            if (newKey.contains(decodedStrings[1])) {
                                value = URLDecoder.decode(decodeBase64(value), decodedStrings[0]);
                            }
                        }
                        // newKey is cleared after each stored value, so a second string inside an
                        // array is stored under a null key, which HashMap accepts.
                        jsonMap.put(newKey, value);
                        newKey = null;
                        break;
                    case VALUE_TRUE:
                        jsonMap.put(newKey, Boolean.toString(true));
                        newKey = null;
                        break;
                    case VALUE_FALSE:
                        jsonMap.put(newKey, Boolean.toString(false));
                        newKey = null;
                        break;
                    case VALUE_NULL:
                        jsonMap.put(newKey, null);
                        newKey = null;
                        break;
                    // Numbers, arrays and object bounds are skipped without clearing newKey, so a
                    // number's key can carry over to the next value that has no key of its own.
                    default:
                        break;
                }
            }
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // An unknown charset name makes the whole result null rather than partial; other
            // checked exceptions pass out undeclared through @SneakyThrows.
            jsonMap = null;
            unsupportedEncodingException.printStackTrace();
        }
        return jsonMap;
    }
}
