/*
 * Represents a labelled value element that is written out with XmlWriter and rebuilt from a DOM
 * node. serialize writes a tag, the label as an attribute and a blank line that depends on the
 * dirty state, then the value and another tag. parse reads the label attribute and the first
 * child's text. Both methods take their names and messages from the static string table, and both
 * branch on whether AbstractAdapter.getStrings() returns null.
 */
package pl.com.galmelix.xml.f.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.BaseResource;

public class Attribute2 extends BaseResource {
    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The first argument goes into the inherited value field, so serialize writes it as the
     * element's text.
     */
    public Attribute2(String namespace, String label) {
        this.value = namespace;
        this.label = label;
    }

    public Attribute2() {
    }

    @Override
    public byte[] serialize(String indent, String prefix) {
        String[] flags = AbstractAdapter.getStrings();
        XmlWriter writer = new XmlWriter(indent, prefix);
        writer.writeIndented(strings[2]);
        writer.writeAttribute(strings[0], this.label);
        writer.writeBlankLine(this.dirty);
        // When getStrings() returns null, only the first tag, the label attribute and the blank
        // line are written.
        if(flags != null) {
            if(this.value != null) {
                writer.writeRaw(this.value);
            }
            writer.writeOpenTag(strings[1]);
        }

        return writer.getOutput();
    }

    public static Attribute2 parse(Node node) throws XmlEngineException {
        String[] flags = AbstractAdapter.getStrings();
        Attribute2 attribute = new Attribute2();
        attribute.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node labelNode = attributes.getNamedItem(strings[4]);
        Node source;
        // With non-null flags, the label comes from the strings[4] attribute and children are read
        // from the node itself; otherwise children are read from the attribute node.
        if(flags != null) {
            if(labelNode != null) {
                attribute.setLabel(attributes.getNamedItem(strings[4]).getNodeValue());
            }
            source = node;
        } else {
            source = labelNode;
        }

        // Only the first child gives the value, passed through XmlSerializer.passThrough; with no
        // first child or null flags the value becomes "".
        NodeList childNodes = source.getChildNodes();
        Node firstChild = childNodes.item(0);
        if(flags != null && firstChild != null) {
            attribute.setValue(XmlSerializer.passThrough(firstChild.getNodeValue()));
        } else {
            attribute.setValue("");
        }

        // The check runs after the value is set, so a node without children throws and the partly
        // filled object is dropped.
        if(childNodes.getLength() == 0) {
            throw wrapError(new XmlEngineException(strings[3]));
        }

        return attribute;
    }

    /**
     * Returns the exception unchanged.
     */
    private static XmlEngineException wrapError(XmlEngineException error) {
        return error;
    }

    private String label = null;
    private static final String[] strings;

    // decodes the string table from two encoded blocks, each with its own key
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0010';
        int offset = -1;
        int key = 33;
        boolean lastBlock = false;

        // Each pass XORs one segment with key ^ mask, where the mask cycles over seven values by
        // position % 7. The next char of data then gives the next segment's length. Once the first
        // block is used up, the loop moves to a second block with its own length and key, and it
        // stops when that block ends.
        while(true) {
            ++offset;
            char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch(position % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 108;
                    break;
                case 4:
                    mask = 125;
                    break;
                case 5:
                    mask = 121;
                    break;
                default:
                    mask = 105;
                    break;
                }
                chars[position] = (char)(chars[position] ^ (key ^ mask));
                ++position;
            } while(position < chars.length);

            // Strings are stored in order, so they fill indexes 0 to 4.
            decoded[count++] = (new String(chars)).intern();
            offset += segmentLength;
            if(offset < dataLength) {
                segmentLength = data.charAt(offset);
                continue;
            }

            if(lastBlock) {
                break;
            }

            data = "";
            dataLength = "".length();
            segmentLength = ')';
            offset = -1;
            key = 13;
            lastBlock = true;
        }

        strings = decoded;
    }
}
