/*
 * Builds an EncryptedConfig envelope from a DOM element and encodes payloads through the inherited
 * encode method with a fixed key. The static block decodes encryptionKey and an eight-entry name
 * table before parse can use them. parse records the root and copies an optional attribute into
 * the token. It then walks every child element and hands each one whose local name matches to its
 * own decoder, which fills the identity, signature, digest, trailer, options and payload fields.
 * Elements with unknown names are ignored.
 */
package pl.com.galmelix.xml.config;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.parse.Envelope;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidTo;
import pl.com.galmelix.xml.parse.ValueElement2;
import pl.com.galmelix.xml.tasks.Issuer;

public class EncryptedConfig extends Envelope {

    public static final String encryptionKey;

    private static final String[] strings;

    static {
        encryptionKey = decode("");
        // Indices 0 to 5 are child element names, index 6 is the message for an empty root, and
        // index 7 names the attribute that holds the token.
        strings = decodeAll("", "", "", "", "", "", "", "");
    }

    private static String[] decodeAll(String... s) {
        final String[] strings = s;
        for (int i = 0, lim = strings.length; i < lim; i++)
            strings[i] = decode(strings[i]);
        return strings;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String s) {
        // Keys cycle as 89, 25, 47, 14, 14 by index modulo 5, so positions 3 and 4 share a key.
        // Unlike the signer-based configs, there is no extra step for one-character input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public byte[] encrypt(String payload, String id) {

        // encryptionKey is final and set once in the static block, so every call encodes with the
        // same key.
        return encode(encryptionKey, payload, id);
    }

    public static EncryptedConfig parse(Node root) throws XmlException {

        EncryptedConfig config = new EncryptedConfig();

        config.setNode(root);
        NamedNodeMap attributes = root.getAttributes();
        // getNamedItem returns null when the attribute is absent, which leaves the token unset
        // instead of failing.
        Node identity = attributes.getNamedItem(strings[7]);
        if (identity != null) {
            config.setToken(attributes.getNamedItem(strings[7]).getNodeValue());
        }

        NodeList nodes = root.getChildNodes();
        // Unlike the signer-based configs, the loop does not break, so every child is visited and
        // a repeated name overwrites the earlier value; the last one in document order wins.
        for (int x=0; x < nodes.getLength(); x++) {
            // Nodes that are not elements, such as text, have a null local name and are skipped.
            if (nodes.item(x).getLocalName() != null) {
                if (nodes.item(x).getLocalName().equals(strings[3])) {
                    config.setIdentity(Subject.decode(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[5])) {
                    config.setSignature(Issuer.decode(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[1])) {
                    config.setDigest(Serial.decode(nodes.item(x)));
                }

                else if (nodes.item(x).getLocalName().equals(strings[2])) {
                    config.setTrailer(ValueElement2.parse(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[4])) {
                    config.setOptions(ValidTo.decode(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[0])) {
                    config.setPayload(BinaryResource.fromNode(nodes.item(x)));
                }
            }
        }
        // Only a root with no child nodes at all is rejected. A missing individual element just
        // leaves its field unset.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[6]);
        }
        return config;
    }


}
