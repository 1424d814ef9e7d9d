/*
 * Reads and writes an element that carries a boolean attribute and up to three optional children:
 * a NameList, a Document3 and a PageList. parse reads the attribute into enabled and passes each
 * recognized child node to that type's own parse. encode writes the items and detail children
 * through an XmlWriter between an opening tag and tagName. The static block fills lookups, which
 * supplies tagName, attributeName, the child names and the error message.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Record extends XmlElement {
    private static final String[] lookups;
    public static final String tagName, attributeName;

    private NameList items;
    private Document3 nested;
    private PageList detail;

    /**
     * Holds the source DOM node that parse records, so the model can be traced back to the XML it
     * came from.
     */
    @Override public Node getNode() {return node;} private Node node; @Override public void setNode(Node node) {this.node = node;}

    /**
     * Stays false when the attribute is absent.
     */
    private boolean enabled = false;
    public boolean isEnabled() {return enabled;}
    public void setEnabled(boolean enabled) {this.enabled = enabled;}


    public NameList getItems() {return items;}
    public void setItems(NameList items) {this.items = items;}
    public Document3 getNested() {return nested;}
    public void setNested(Document3 nested) {this.nested = nested;}
    public PageList getDetail() {return detail;}
    public void setDetail(PageList detail) {this.detail = detail;}

    public static Record parse(Node inputNode) throws Exception {
        XmlElement[] checks = Attribute.getChecks();
        if (!inputNode.getLocalName().equals(tagName)) {
            // The message comes from lookups index 4 and is thrown whenever the local name differs
            // from tagName.
            throw new XmlException(lookups[4]);
        }
        Record value = new Record();
        value.setNode(inputNode);
        Node attr = inputNode.getAttributes().getNamedItem(lookups[6]);
        if (checks != null && attr != null) {
            String attr_value = attr.getNodeValue();
            // Boolean's string constructor yields true only for "true" ignoring case, so "TRUE"
            // gives true, while "yes" or "1" give false.
            value.setEnabled(new Boolean (attr_value).booleanValue());
        }
        // If getChecks returns null, the children are read from the attribute node and the loop
        // returns at its first child.
        NodeList children = (checks == null ? attr : inputNode).getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (checks == null) {
                return value;
            }
            // Children are dispatched by local name. When a kind repeats, its setter is called
            // again, so only the last NameList, Document3 or PageList of each kind is kept.
            if (children.item(i).getLocalName() != null)
                if (children.item(i).getLocalName().equals(lookups[0])) {
                    NameList val = NameList.parse(children.item(i));

                    value.setItems(val);
                }
                else if (children.item(i).getLocalName().equals(lookups[1])) {
                    Document3 val = Document3.parse(children.item(i));

                    value.setNested(val);
                }
                else if (children.item(i).getLocalName().equals(lookups[2])) {
                    Node node = children.item(i);
                    PageList val = PageList.parse(node);
                    value.setDetail(val);
                }

        }
        value.setNode(inputNode);

        return value;
    }

    public byte[] encode(String namespace, String encoding) {
        XmlWriter writer = new XmlWriter(namespace, encoding);
        XmlElement[] checks = Attribute.getChecks();
        // The opening uses the name at lookups index 3. The items child is added only when
        // getChecks returns a non-null array.
        writer.writePrefixed(lookups[3], dirty);
        if (checks != null) {
            if (items != null) {
                writer.writeRawBytes(items.encode(namespace, encoding));
            }
        }
        if (nested != null) {
        }
        if (detail != null) {
            // PageList is written through serialize rather than encode, and its bytes are inserted
            // unchanged.
            writer.writeRawBytes(detail.serialize(namespace, encoding));
        }
        writer.writeOpenTag(Record.tagName);
        return writer.getOutput();
    }

    static {
        // chunk-wise XOR decoding of the packed lookup strings
        int[] mask = {118, 111, 14, 91, 114, 103, 86};
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 28;
        int factor = 48;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                // Uses the same chunk scheme as NameList. With factor 48 and mask[0] 118, the
                // first key is 48 ^ 118 = 70. The second pass restarts with factor 18 and chunk
                // length 8.
                chars[j] = (char) (chars[j] ^ (factor ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 8;
            factor = 18;
            pos = -1;
        }
        lookups = decoded;
        tagName = lookups[7];
        attributeName = lookups[5];
    }
}
