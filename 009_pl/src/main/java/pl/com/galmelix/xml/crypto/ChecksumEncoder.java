package pl.com.galmelix.xml.crypto;

import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class ChecksumEncoder extends AbstractXmlEngine {

    public final static String ALGORITHM_NAME;

    private static final String[] ENCODED_CONSTANTS = new String[2];

    static {
        // Decodes the string constants chunk by chunk; each next chunk length follows the previous chunk
        StringBuilder encoded = new StringBuilder("");
        int offset = -1, index = 0, encodedLength = encoded.length();
        char chr, key;
        chr = '\u0007';
        do {
            char[] chars = encoded.substring(++offset, offset + chr).toCharArray();
            int lengthLimit = chars.length;
            key = '\u0047';
            int i = 0;
            do {
                char symbol = chars[i];
                switch (i % 7) {
                    case 0:
                        symbol ^= '\u004A';
                        break;
                    case 1:
                        symbol ^= '\u0001';
                        break;
                    case 2:
                        symbol ^= '\u007B';
                        break;
                    case 3:
                        symbol ^= '\u001B';
                        break;
                    case 4:
                        symbol ^= '\u0030';
                        break;
                    case 5:
                        symbol ^= '\u0044';
                        break;
                    case 6:
                        symbol ^= '\u0050';
                        break;
                }
                chars[i] = (char)(symbol ^ key);
                i++;
            } while (i < lengthLimit);
            ENCODED_CONSTANTS[index++] = new String(chars).intern();
            if ((offset += chr) >= encodedLength) break;
            chr = encoded.charAt(offset);
        } while (true);
        ALGORITHM_NAME = ENCODED_CONSTANTS[1];
    }

    public ChecksumEncoder(String keyName) {
        setKeyName(keyName);
    }

    public byte[] encode(String item, String key) {
        return encryptBytes(ENCODED_CONSTANTS[0], item, key);
    }

}
