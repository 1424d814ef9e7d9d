/*
 * Wraps an XML element whose first child's text is kept as the inherited key name. fromNode
 * accepts a DOM node only when its local name matches an entry of the static names table, and
 * stores the node and that text. encode passes another table entry, with version and recipient, to
 * the inherited buildSignature. The static block fills names before ROOT_NAME is assigned from it.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class TextElement
        extends BaseXmlProcessor {
    public static final String ROOT_NAME;


    /**
     * Returns the bytes of the inherited buildSignature unchanged, using table entry names[1] with
     * the given version and recipient.
     */
    public byte[] encode(String version, String recipient) {
        return buildSignature(names[1], version, recipient);
    }

    /**
     * Sets only the key name; the node stays unset until setNode is called.
     */
    public TextElement(String keyName) {
        this.keyName = keyName;
    }

    /**
     * Used by fromNode, which fills in the node and key name right after construction.
     */
    public TextElement() {
    }

    /**
     * Accepts only a node whose local name equals names[2], the same value as ROOT_NAME; any other
     * node raises XmlException carrying names[0].
     */
    public static TextElement fromNode(Node node) throws XmlException {
        if (node.getLocalName().equals(names[2])) {
            TextElement element = new TextElement();
            element.setNode(node);

            // Only the first child is read; a childless element gets an empty key name instead of
            // null.
            Node nodeIdentity = node.getChildNodes().item(0);
            if (nodeIdentity != null) {
                element.setKeyName(XmlSerializer.passThrough(nodeIdentity.getNodeValue()));
            } else {
                element.setKeyName("");
            }

            return element;
        }
        throw new XmlException(names[0]);
    }


    /**
     * Filled once by the static block: entry 0 is the error text, 1 is used by encode, 2 is the
     * accepted local name.
     */
    private static final String[] names;

    static {
        // The table is packed as length-prefixed chunks, each decoded with the same key.
        String[] dna = new String[3];
        int position = 0;
        String key = "";
        int count = key.length();
        int chunkSize = 38;
        int recodeCycle = 93;
        int startChar = -1;
        // startChar starts at -1 and is pre-incremented, so each chunk begins one past its length
        // char. The first chunk has the fixed size 38 (positions 0 to 37); startChar then becomes
        // 38, the next length char, and the next chunk starts at 39.
        while (true) {
            startChar++;
            char[] code = key.substring(startChar, startChar + chunkSize).toCharArray();

            int recodeIndex = code.length;
            int index = 0;
            do {
                // Each char is XORed with recodeCycle combined with one of seven constants picked
                // by index % 7, so index 8 uses case 1.
                switch (index % 7) {
                    case 0:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 68));
                        break;
                    case 1:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 6));
                        break;
                    case 2:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 90));
                        break;
                    case 3:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 56));
                        break;
                    case 4:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 36));
                        break;
                    case 5:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 109));
                        break;
                    default:
                        code[index] = (char) (code[index] ^ (recodeCycle ^ 90));
                }
                index++;
            } while (index < recodeIndex);

            dna[(position++)] = new String(code).intern();

            startChar += chunkSize;
            // Stops once the position of the next length char reaches or passes the key's end.
            if (startChar >= count) {
                break;
            }
            chunkSize = key.charAt(startChar);
        }
        names = dna;
        ROOT_NAME = names[2];
    }
}
