/*
 * Turns a DOM node into a value holding a key, description and note taken from attributes, plus
 * either raw data bytes or a nested ElementDecl child, and writes that value back out through
 * XmlWriter. Attribute and element names come from a static string table filled once when the
 * class loads. parse fills the fields from the node's children and sets the parsed flag. serialize
 * then reads those fields, and the flag decides whether the data is written with indentation.
 */
package pl.com.galmelix.xml.j;

import java.net.URISyntaxException;
import javax.xml.transform.TransformerException;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ElementDecl;
import pl.com.galmelix.xml.signature.Defaults;

public class XmlElement extends pl.com.galmelix.xml.XmlElement {

    /**
     * Assigned in the static block from the same table entry that serialize uses as the element's
     * tag name.
     */
    public static final String ELEMENT_NAME;

    /**
     * Set only at the end of parse; serialize checks it to choose the indentation of the data.
     */
    private boolean parsed = false;

    private String key = null;

    private String description = null;

    private String note = null;

    /**
     * When child is set, serialize ignores this and the attributes.
     */
    private byte[] data = null;

    private ElementDecl child = null;

    /**
     * Eleven names filled by the two decodeBlob calls below; the second call continues at the
     * index the first returned.
     */
    private static final String[] tokens;

    static {
        String[] decoded = new String[11];
        int count = 0;
        // The returned count is passed to the next call so its entries follow these instead of
        // overwriting them.
        count = decodeBlob("", 8, 44, decoded, count);
        decodeBlob("", 6, 11, decoded, count);
        tokens = decoded;
        ELEMENT_NAME = tokens[6];
    }

    /**
     * Splits a blob of length-prefixed segments, decodes each segment and stores it.
     *
     * @return the number of entries filled in {@code target} so far.
     */
    private static int decodeBlob(String blob, int firstLength, int key, String[] target, int count) {
        // The first segment's length is given; each later segment's length is stored in the single
        // char just after the previous segment.
        int length = firstLength;
        int position = -1;
        while (true) {
            // Skips the length char, or moves from -1 to 0 on the first pass; with firstLength 3,
            // chars 0 to 2 form the first segment, char 3 holds the next length, and that segment
            // starts at 4.
            position++;
            target[count++] = decodeSegment(blob.substring(position, position + length), key);
            position += length;
            // Stops once the next length char would lie past the end of the blob.
            if (position >= blob.length()) {
                return count;
            }
            length = blob.charAt(position);
        }
    }

    /**
     * XORs every char with the key combined with one of seven masks, chosen by the char's position
     * modulo 7; for example index 8 gives 8 % 7 = 1 and so mask 121.
     */
    private static String decodeSegment(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 27;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interning lets equal names share one String instance.
        return new String(chars).intern();
    }

    /**
     * Getter.
     * 
     * @return the child.
     */
    public ElementDecl getChild() {
        return child;
    }

    /**
     * Setter.
     * 
     * @param child the child to set.
     */
    public void setChild(ElementDecl child) {
        this.child = child;
    }

    /**
     * Getter.
     * 
     * @return the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Setter.
     * 
     * @param description the description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Getter.
     * 
     * @return the note.
     */
    public String getNote() {
        return note;
    }

    /**
     * Setter.
     * 
     * @param note the note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Getter.
     * 
     * @return the data.
     */
    public byte[] getData() {
        // The stored array itself is returned, so changes made by the caller alter what serialize
        // writes.
        return data;
    }

    /**
     * Setter.
     * 
     * @param data an instance of byte array.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Getter.
     * 
     * @return the key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Setter.
     * 
     * @param key the key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Parses a node and creates a new instance of XmlElement.
     * 
     * @param node the node.
     * @return the parsed element.
     * @throws XmlException if a child element cannot be parsed.
     */
    public static XmlElement parse(Node node) throws XmlException, URISyntaxException, CanonicalizationException, TransformerException {
        XmlElement result = new XmlElement();
        result.setNode(node);

        // Attributes.
        NamedNodeMap attrs = node.getAttributes();
        // Each attribute is looked up twice; a missing attribute leaves its field null.
        if (attrs.getNamedItem(tokens[1]) != null) {
            result.setKey(attrs.getNamedItem(tokens[1]).getNodeValue());
        }
        if (attrs.getNamedItem(tokens[3]) != null) {
            result.setDescription(attrs.getNamedItem(tokens[3]).getNodeValue());
        }
        if (attrs.getNamedItem(tokens[10]) != null) {
            result.setNote(attrs.getNamedItem(tokens[10]).getNodeValue());
        }

        // Children.
        NodeList children = node.getChildNodes();
        int currentIndex = 0;
        // Children are visited in document order, so a later child can overwrite data or child set
        // by an earlier one.
        while (currentIndex < children.getLength()) {
            Node item = children.item(currentIndex);
            if (item != null) {
                String localName = item.getLocalName();
                if (localName != null) {
                    if (item.getLocalName().equals(tokens[5])) {
                        result.setChild(ElementDecl.parse(item));
                        // A matching child element replaces any data gathered so far.
                        result.setData(null);
                    } else if (result.getNote() == null || result.getNote().equals(tokens[0])) {
                        // Any other element is stored as serialized bytes, but only when no note
                        // is set or the note equals the first table entry.
                        result.setData(XmlSerializer.serializeNode(item, true));
                    }
                } else if (result.getKey() != null) {
                    // Non-element nodes such as text give their value as data when a key is
                    // present; getBytes uses the platform default charset.
                    result.setData(item.getNodeValue().getBytes());
                } else if (item.getLocalName() != null) {
                    if (item.getLocalName().equals(tokens[7])) {
                        result.setChild(ElementDecl.parse(item));
                    }
                } else if (item.getNodeType() == Node.TEXT_NODE) {
                    result.setData(item.getNodeValue().getBytes());
                }
            }
            currentIndex++;
        }

        result.parsed = true;
        return result;
    }

    /**
     * Serializes this element to a byte array.
     * 
     * @param lineSeparator the line separator.
     * @param childIndentation the child indentation.
     * @return the written bytes.
     */
    public byte[] serialize(String lineSeparator, String childIndentation) {
        XmlWriter writer = new XmlWriter(lineSeparator, childIndentation);

        // Child.
        if (child != null) {
            // With a child present, only the child's own serialization is written inside the
            // element, with an empty line separator; the attributes and data are skipped.
            writer.writePrefixed(Defaults.getPrefix() + tokens[9], dirty);
            writer.writeRawBytes(child.serialize("", childIndentation));
            writer.writeOpenTag(Defaults.getPrefix() + tokens[6]);
            return writer.getOutput();
        }

        writer.writeIndented(Defaults.getPrefix() + tokens[6]);

        // Attributes.
        if (key != null) {
            writer.writeAttribute(tokens[2], key);
        }
        if (description != null) {
            writer.writeAttribute(tokens[8], description);
        }
        if (note != null) {
            writer.writeAttribute(tokens[4], note);
        }
        // With no data, the element ends right after its attributes.
        if (data == null) {
            writer.writeCloseLine();
            return writer.getOutput();
        }

        // Data; a parsed element is written without indentation.
        if (parsed) {
            writer.writeBlankLine(false);
        } else {
            writer.writeBlankLine(dirty);
        }
        writer.writeBytes(data);
        writer.writeOpenTag(Defaults.getPrefix() + tokens[6]);
        return writer.getOutput();
    }

}
