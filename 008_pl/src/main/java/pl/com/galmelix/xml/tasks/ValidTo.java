/*
 * Represents one element's text value: it is set by the constructor or by decode from a DOM node,
 * and written by encodeXML through the base class. The name table is filled in the static block at
 * class load, so the methods can index it straight away.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class ValidTo extends XmlElementBase {
    public static final String elementName;
    private static final String[] names;

    /**
     * Assigns the value field directly and sets no node; only decode attaches one.
     */
    public ValidTo(String value) {
        this.value = value;
    }

    public ValidTo() {
        super();
    }

    @Override
    public byte[] encodeXML(String parentNamespace, String namespace) {
        // Uses table entry 1 as the element name, the same entry elementName holds.
        return this.buildSignedElement(names[1],parentNamespace, namespace);
    }

    public static ValidTo decode(Node node) throws XmlException {
        // Matches the local name against entry 2 and throws XmlException with entry 0 on a
        // mismatch. Only the first child is read, and an element with no children gets "".
        if (node.getLocalName().equals(names[2])) {
            ValidTo xmlElement = new ValidTo();
            xmlElement.setNode(node);
            Node firstChild = node.getChildNodes().item(0);
            if (firstChild != null) {
                String value = firstChild.getNodeValue();
                value = DomSerializer.identity(value);
                xmlElement.setValue(value);
            } else {
                xmlElement.setValue("");
            }

            return xmlElement;
        }
        throw new XmlException(names[0]);
    }

    static {
        // Decodes the packed string table; every chunk after the first is preceded by its length.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk has a fixed length of 36, and the chunks after it take their lengths
        // from the char that precedes each one.
        int chunkLength = 36;
        int position = -1;
        int[] mask = {64, 38, 71, 79, 99, 117, 10};
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // The XOR uses 90 combined with mask[index % 7], so the mask pattern repeats every
                // seven characters.
                chars[index] ^= 90 ^ mask[index % 7];
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        names = decoded;
        // Assigned only after the decoded table is complete, from entry 1.
        elementName = names[1];
    }
}
