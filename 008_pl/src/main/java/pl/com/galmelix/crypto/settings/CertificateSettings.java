/*
 * Reads a DOM node and keeps the first child element whose local name equals table slot 0, parsed
 * by CertificateSetting. The name table is built once at class load by unpack and decode, and TAG
 * exposes its slot 1. A node with no matching child leaves certificate null.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class CertificateSettings {
    /**
     * Package-private and assigned directly by parse. It stays null until a matching child is
     * found.
     */
    CertificateSetting certificate = null;
    /**
     * Must be declared before TAG, which reads slot 1. The array has two slots, so the packed
     * string may hold at most two parts.
     */
    private final static String[] tagNames = unpack("", (char) 20, 2);
    public final static String TAG = tagNames[1];

    public CertificateSetting getCertificate() {
        return certificate;
    }

    public static CertificateSettings parse(final Node node) throws XmlException {
        CertificateSettings config = new CertificateSettings();
        NodeList certificateNodes = node.getChildNodes();
        for (int i = 0; i < certificateNodes.getLength(); ++i) {
            if (certificateNodes.item(i).getLocalName() == null) {
                continue;
            }
            if (certificateNodes.item(i).getLocalName().equals(tagNames[0])) {
                config.certificate = CertificateSetting.parse(certificateNodes.item(i));
                // Stops at the first match, so later elements with the same name are ignored.
                break;
            }
        }
        return config;
    }

    // Splits a packed string into parts, each length stored before the next part, and decodes them
    private static String[] unpack(String packed, char firstLength, int size) {
        // Unlike the CertSettings helper, this one allocates its own array and decodes every part
        // with key 122. pos begins at -1 so the first part starts at index 0, and each later part
        // starts one past its length character.
        String[] result = new String[size];
        int count = 0;
        int length = packed.length();
        char partLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            result[count++] = decode(packed.substring(pos, pos + partLength), 122);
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
        // Uses its own mask sequence, so it must stay paired with the packed strings this class
        // was built with.
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
