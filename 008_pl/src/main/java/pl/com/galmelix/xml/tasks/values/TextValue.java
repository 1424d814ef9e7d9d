/*
 * Wraps a single text value as an XML element. The value comes from the constructor or from parse,
 * and encode writes it through the inherited buildSignedElement under ENCODING_TYPE. parse rejects
 * an element whose local name differs from a string-table entry. Otherwise it takes the first
 * child's node value through DomSerializer.identity, but only while the inherited isActive()
 * returns true. The static initializer fills the table once, and ENCODING_TYPE is taken from it.
 */
package pl.com.galmelix.xml.tasks.values;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class TextValue extends XmlElementBase {

    public static final String ENCODING_TYPE;
    private static final String[] stringTable;

    public TextValue(String text) {
        value = text;
    }

    public TextValue() { super(); }

    public byte[] encode(String indent, String encoding) {
        return buildSignedElement(ENCODING_TYPE, indent, encoding);
    }

    public static TextValue parse(Node node) throws XmlException {
        // The flag is read before the name check. When it is false, the value is always the empty
        // string, even if the element contains text.
        boolean markers = isActive();
        // The node must have a local name, that is, be a namespace-aware element; a null name
        // would throw here before the XmlException. Entry 0 is the message for a mismatched name.
        if(!node.getLocalName().equals(stringTable[2]))
            throw new XmlException(stringTable[0]);

        TextValue textValue = new TextValue();

        textValue.setNode(node);
        // Only the first child is used, so text split across several child nodes keeps just its
        // first piece. An element with no children yields null here and the value becomes the
        // empty string.
        Node valueN = node.getChildNodes().item(0);

        if(markers && valueN != null)
            textValue.setValue(DomSerializer.identity(valueN.getNodeValue()));
        else
            textValue.setValue("");
        return textValue;
    }

    // Decodes the packed string table: each part is prefixed by its length,
    // every character is xor-ed with 10 and a key cycling over seven values.
    static {
        // Three entries are produced: index 0 is used as the error message, index 1 becomes
        // ENCODING_TYPE, and index 2 is the expected element name.
        String[] table = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '*';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 7;
                    break;
                case 4:
                    key = 123;
                    break;
                case 5:
                    key = 46;
                    break;
                default:
                    key = 117;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (10 ^ key));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        stringTable = table;
        ENCODING_TYPE = stringTable[1];
    }
}
