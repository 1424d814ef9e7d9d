/*
 * Parses a DOM element into a SecureConfig result type and encodes payloads as XML through the
 * inherited encodeXML with secureKey. The static block decodes secureKey and a six-entry name
 * table before they are used. parse keeps the root and then visits every child element, routing
 * each known local name to its decoder to set the result, description, digest algorithm, signature
 * algorithm and signing certificate. Unknown elements are ignored, a repeated name overwrites the
 * earlier value, and a root with no children raises XmlException.
 */
package pl.com.galmelix.xml.config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.DigestAlgorithm;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;
import pl.com.galmelix.xml.tasks.SigningCertificate;

public class SecureConfig extends AbstractResultType {

    private static final String[] strings;

    public static final String secureKey;

    static {
        secureKey = decode("");
        // Index 1 is the empty-root error message. Indices 0, 2, 3, 4 and 5 are the child element
        // names that parse matches.
        strings = decodeAll("", "", "", "", "", "");
    }

    private static String[] decodeAll(String... s) {
        final String[] strings = s;
        for (int i = 0, lim = strings.length; i < lim; i++)
            strings[i] = decode(strings[i]);
        return strings;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(String s) {
        // Keys cycle as 16, 55, 59, 65, 99 by index modulo 5. For a six-char string, the last char
        // at index 5 wraps back to key 16.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public byte[] encrypt(String payload, String id) {

        // secureKey is final, so every call encodes with the same key; payload and id are passed
        // through unchanged.
        return encodeXML(secureKey, payload, id);
    }

    public static SecureConfig parse(Node root) throws XmlException {

        SecureConfig config = new SecureConfig();

        config.setNode(root);
        NodeList nodes = root.getChildNodes();
        // There is no break, so all children are scanned and the last occurrence of each name
        // decides its field.
        for (int x=0; x < nodes.getLength(); x++) {
            // Non-element nodes such as whitespace text have a null local name and are skipped
            // before equals runs.
            if (nodes.item(x).getLocalName() != null) {
                if (nodes.item(x).getLocalName().equals(strings[3])) {
                    config.setResult(Result.decode(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[5])) {
                    config.setDescription(Description.decode(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[4])) {
                    config.setDigestAlgorithm(DigestAlgorithm.decode(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[0])) {
                    config.setSignatureAlgorithm(SignatureAlgorithm.decode(nodes.item(x)));
                }
                else if (nodes.item(x).getLocalName().equals(strings[2])) {
                    config.setSigningCertificate(SigningCertificate.decode(nodes.item(x)));
                }
            }
        }
        // This counts all child nodes, so a root holding only text passes and returns a config
        // whose fields are all unset.
        if (nodes.getLength() == 0) {
            throw new XmlException(strings[1]);
        }
        return config;
    }


}
