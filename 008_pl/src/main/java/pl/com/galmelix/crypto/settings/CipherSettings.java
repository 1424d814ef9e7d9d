/*
 * Wraps one CryptoSettings, read from a child element whose local name equals table slot 0, and
 * turns a string into XML bytes through it. Element names come from a three-slot table decoded
 * once at class load with key 29. TAG is slot 2, the same name encrypt passes to writeOpenTag at
 * the end. setCipher or parse must supply the cipher before encrypt is called.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CipherSettings {
    /**
     * Remains null until parse finds a matching child or setCipher is called. encrypt dereferences
     * it without a check.
     */
    private CryptoSettings cipher = null;
    /**
     * Must be initialised before TAG, which reads slot 2.
     */
    private final static String[] tagNames = unpack("", (char) 18, 3);
    public final static String TAG = tagNames[2];

    public CryptoSettings getCipher() {
        return cipher;
    }

    public void setCipher(final CryptoSettings value) {
        cipher = value;
    }

    /**
     * origin goes both to the XmlWriter constructor and to cipher.toBytes. The writer emits slot
     * 1, the escaped converted value and then slot 2, and getOutput returns the collected bytes.
     */
    public byte[] encrypt(final String origin) throws Exception {
        XmlWriter writer = new XmlWriter("", origin);
        writer.writePrefixed(tagNames[1], true);
        writer.writeEscaped(cipher.toBytes(origin));
        writer.writeOpenTag(tagNames[2]);
        return writer.getOutput();
    }

    public static CipherSettings parse(final Node node) throws XmlException {
        CipherSettings c = new CipherSettings();
        NodeList cipherNodes = node.getChildNodes();
        for (int i = 0; i < cipherNodes.getLength(); ++i) {
            if (cipherNodes.item(i).getLocalName() == null) {
                continue;
            }
            // There is no break here, so when several children match, the last one decides the
            // cipher.
            if (cipherNodes.item(i).getLocalName().equals(tagNames[0])) {
                c.setCipher(CryptoSettings.fromNode(cipherNodes.item(i)));
            }
        }
        return c;
    }

    // Splits a packed string into parts, each length stored before the next part, and decodes them
    private static String[] unpack(String packed, char firstLength, int size) {
        // The array has a fixed size of 3, so the packed string may hold at most three parts.
        // Every part is decoded with key 29.
        String[] result = new String[size];
        int count = 0;
        int length = packed.length();
        char partLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            result[count++] = decode(packed.substring(pos, pos + partLength), 29);
            if ((pos += partLength) < length) {
                partLength = packed.charAt(pos);
            } else {
                return result;
            }
        }
    }

    // Each character is XORed with the key and a mask that repeats every seven positions;
    // a string of at most one character is still decoded once
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 96;
                    break;
            }
            // The same key is combined with a different mask at each of seven positions. Position
            // 7 therefore reuses mask 88, like position 0.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
