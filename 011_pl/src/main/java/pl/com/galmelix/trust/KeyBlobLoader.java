/*
 * Produces byte blobs through the inherited signBytes, always passing the first of two strings
 * decoded at class load as its leading argument. The identifier given at construction is stored
 * with setIdentifier. The static block decodes length-prefixed chunks by XORing each character
 * with 48 combined with a position-dependent mask, and publishes the second decoded string as
 * label.
 */
package pl.com.galmelix.trust;

import pl.com.galmelix.xml.signing2.SignatureBase;

public class KeyBlobLoader extends SignatureBase
{

    public KeyBlobLoader(String identifier)
    {
        setIdentifier(identifier);
    }

    public byte[] loadBytes(String value, String name) {
        // The caller's value and name follow strings[0] in that order.
        return signBytes(strings[0], value, name);
    }

    private static final String[] strings;
    public static final String label;

    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 11;
        int offset = -1;
        while (true) {
            ++offset;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                    case 0: {
                        mask = 121;
                        break;
                    }
                    case 1: {
                        mask = 32;
                        break;
                    }
                    case 2: {
                        mask = 123;
                        break;
                    }
                    case 3: {
                        mask = 86;
                        break;
                    }
                    case 4: {
                        mask = 73;
                        break;
                    }
                    case 5: {
                        mask = 127;
                        break;
                    }
                    default: {
                        mask = 21;
                    }
                }
                // The key for position i is 48 ^ mask(i % 7); for example, position 0 uses 48 ^
                // 121 = 73.
                chars[index] = (char)(chars[index] ^ (48 ^ mask));
                ++index;
            }
            while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if(offset < dataLength) {
                // The character after each chunk gives the next chunk's length.
                chunkLength = data.charAt(offset);
                continue;
            }
            // This is reached only when no length character remains; if fewer than two chunks were
            // read, slot 1 is still null and so is label.
            strings = decoded;
            label = strings[1];
            break;
        }
    }
}
