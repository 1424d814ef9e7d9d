/*
 * Holds a single text value, kept as the identifier inherited from SignatureBase. parse accepts a
 * node only if its local name equals lookupNames[0] and takes the value from the node's first
 * child. serialize delegates to the inherited signBytes, using lookupNames[1] as the element name,
 * which is also published as TYPE.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class TextElement extends SignatureBase {

    public byte[] serialize(String prefix, String charset) {
        // Passes the same name that TYPE holds, so the written element name and TYPE always agree.
        return signBytes(lookupNames[1], prefix, charset);
    }

    /********************************************************** ENTRY PARSE **********************************************************/
    /**
     * Parses the element from the given node, taking the value of its first
     * child. Throws when the node's local name does not match.
     */
    public static TextElement parse(Node node) throws XmlException {
        final boolean valid = Config.isEnabled();
        Node textNode;

        // getLocalName is null for non-element nodes, so node must be an element.
        if (node.getLocalName().equals(lookupNames[0])) {
            TextElement ret = new TextElement();

            ret.setNode(node);
            // Only the first child is read; item(0) returns null when the node has no children.
            textNode = node.getChildNodes().item(0);

            // The value is taken only when Config.isEnabled() is false and a first child exists.
            // The else branch stores an empty string, so a childless element parses to "".
            if (!valid && textNode != null) {
                ret.setIdentifier(XmlSerializer.passThrough(textNode.getNodeValue()));
            } else {
                ret.setIdentifier("");
            }

            return ret;
        } else {
            // A name mismatch throws rather than returning null, with the third decoded entry as
            // the message.
            throw new XmlException(lookupNames[2]);
        }
    }

    public static final String TYPE;

    private static final String[] lookupNames;

    // decodes the lookup strings
    static {
        final String input = "";

        final String[] data = new String[3];
        int dataIndex = 0;

        // Gives the length of the first entry. Each later length is read from the character that
        // follows the previous entry, and the loop stops once the index reaches the end of the
        // input.
        int dataDelim = '\u0014';
        final int mask = 30;

        int i = 0;

        while (true) {
            final char[] targetChar = input.substring(i, i + dataDelim).toCharArray();

            int j = 0;
            do {
                final int k2;

                switch (j % 7) {
                    case 0: {
                        k2 = 30;
                        break;
                    }
                    case 1: {
                        k2 = 14;
                        break;
                    }
                    case 2: {
                        k2 = ')';
                        break;
                    }
                    case 3: {
                        k2 = 22;
                        break;
                    }
                    case 4: {
                        k2 = 17;
                        break;
                    }
                    case 5: {
                        k2 = 99;
                        break;
                    }
                    default: {
                        k2 = 57;
                    }
                }
                // Each character is XORed with the fixed mask combined with a key chosen by j % 7.
                targetChar[j] = (char) (targetChar[j] ^ (mask ^ k2));
            } while (++j < targetChar.length);

            data[dataIndex++] = new String(targetChar).intern();
            i += dataDelim;

            if (i >= input.length()) {
                break;
            }

            dataDelim = input.charAt(i++);
        }

        lookupNames = data;
        TYPE = lookupNames[1];
    }

    private static XmlException rethrow(final XmlException e) {
        return e;
    }
}
