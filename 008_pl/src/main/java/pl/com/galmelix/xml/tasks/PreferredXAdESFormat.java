/*
 * Holds one text value read from, or written as, a single XML element, with its string constants
 * built once at class load from an encoded table. decode checks the node's local name, records the
 * node and takes the first child's node value as the value. encodeXML passes the first table entry
 * to the inherited buildSignedElement.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class PreferredXAdESFormat extends XmlElementBase {

    /**
     * Set in the static block to the first table entry, which is also the string encodeXML passes
     * to buildSignedElement.
     */
    public static final String defaultValue;
    private static final String[] strings;

    // Decodes the class's string table from length-prefixed chunks.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int[] mask = { 49, 49, 78, 79, 120, 44, 56 };
        int chunkLength = 20;
        int pos = -1;
        while (true) {
            pos++;
            // Each pass reads chunkLength characters starting just past the length character; pos
            // starts at -1, so the first chunk begins at 0 with the fixed length 20.
            char[] cs = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with 7 combined with the mask entry for its position modulo
                // 7, so the key repeats every seven characters.
                cs[index] = (char) (cs[index] ^ (7 ^ mask[index % 7]));
                index++;
            } while (index < cs.length);
            decoded[count++] = new String(cs).intern();
            if ((pos += chunkLength) >= encodedLength) {
                break;
            }
            // The character right after a chunk gives the next chunk's length, read as its numeric
            // code.
            chunkLength = encoded.charAt(pos);
        }
        strings = decoded;
        defaultValue = strings[0];
    }

    public PreferredXAdESFormat() {
    }

    public byte[] encodeXML(String indent, String elementName) {
        return this.buildSignedElement(strings[0], indent, elementName);
    }

    public static PreferredXAdESFormat decode(Node node) throws XmlException {
        // A zero flag, or an element with no first child, gives an empty value rather than an
        // exception.
        int flag = DataObject.getFlag();
        // Only an element whose local name matches the second table entry is accepted.
        if (!node.getLocalName().equals(strings[1])) {
            throw new XmlException(strings[2]);
        }
        PreferredXAdESFormat xml = new PreferredXAdESFormat();
        xml.setNode(node);
        Node chNode = node.getChildNodes().item(0);
        if (flag == 0 || chNode == null) {
            xml.setValue("");
            return xml;
        }
        // Only the first child is read, so with mixed content the value is that node's text,
        // passed through DomSerializer.identity.
        xml.setValue(DomSerializer.identity(chNode.getNodeValue()));
        return xml;
    }
}
