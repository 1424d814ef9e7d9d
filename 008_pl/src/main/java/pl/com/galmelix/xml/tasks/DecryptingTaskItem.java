/*
 * Holds one decrypting-task entry (encrypted data, decrypted data, an optional result and
 * description, and an id) and maps it to and from XML. decode reads the id from an attribute and
 * sends each matching child to EncryptedData.decode or DecryptedData.decode. encodeXML writes an
 * opening tag carrying the id, then the nested objects' own encoded bytes in a fixed order, then a
 * closing element. DecryptingTask calls both methods once per item. Tag, attribute and error names
 * come from a string table filled in the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class DecryptingTaskItem extends XmlBase {
    /**
     * Set from table entry 6, the name encodeXML writes as its closing element.
     */
    public static final String tagName;
    private EncryptedData encryptedData;
    private DecryptedData decryptedData;
    /**
     * decode never sets this. Only a caller fills it, and encodeXML writes it only when it is
     * non-null.
     */
    private Result result;
    private Description description;
    private String id;
    private static final String[] decodedStrings;

    public DecryptedData getDecryptedData() {
        return this.decryptedData;
    }

    public void setDecryptedData(DecryptedData decryptedData) {
        this.decryptedData = decryptedData;
    }

    public Result getResult() {
        return this.result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public Description getDescription() {
        return this.description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EncryptedData getEncryptedData() {
        return this.encryptedData;
    }

    public void setEncryptedData(EncryptedData encryptedData) {
        this.encryptedData = encryptedData;
    }

    public DecryptingTaskItem() {
        this.encryptedData = null;
        this.decryptedData = null;
        this.description = null;
        this.id = null;
    }

    public static DecryptingTaskItem decode(Node node) throws XmlException {
        // A nonzero flag makes parent the attribute node, skipping both the id assignment and the
        // child loop.
        int flag = DataObject.getFlag();
        DecryptingTaskItem item = new DecryptingTaskItem();
        item.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = null;
        attribute = attributes.getNamedItem(decodedStrings[1]);
        Node parent;
        if (flag != 0) {
            parent = attribute;
        } else {
            // The id is set only when the attribute named by entry 1 exists. Its value is read
            // from the attribute named by entry 4.
            if (attribute != null) {
                item.setId(attributes.getNamedItem(decodedStrings[4]).getNodeValue());
            }
            parent = node;
        }
        NodeList childNodes = parent.getChildNodes();
        int i = 0;
        // If a child name repeats, the later child overwrites the earlier object, so two children
        // matching entry 5 leave only the second one's EncryptedData.
        while (i < childNodes.getLength() && flag == 0) {
            String localName;
            // Non-element children have a null local name and are skipped.
            if (childNodes.item(i).getLocalName() != null) {
                localName = childNodes.item(i).getLocalName();
                if (localName.equals(decodedStrings[0])) {
                    DecryptedData decode = DecryptedData.decode(childNodes.item(i));
                    item.setDecryptedData(decode);
                }
                else {
                    boolean b = childNodes.item(i).getLocalName().equals(decodedStrings[5]);
                    if (b) {
                        EncryptedData decode2 = EncryptedData.decode(childNodes.item(i));
                        item.setEncryptedData(decode2);
                    }
                }
            }
            ++i;
        }
        // Only a node with no children is rejected. Children that match neither name leave both
        // data fields null without an error.
        if (childNodes.getLength() == 0) {
            throw new XmlException(DecryptingTaskItem.decodedStrings[2]);
        }
        return item;
    }

    /**
     * encryptedData and decryptedData are dereferenced without a null check, so both must be set
     * before encoding. Result and description are optional.
     */
    public byte[] encodeXML(String prefix, String encoding) {
        XmlWriter writer = new XmlWriter(prefix, encoding);
        writer.writePrefixed(decodedStrings[3]);
        // The id is written as an attribute of the opening tag named by entry 3.
        writer.writeAttribute(decodedStrings[4], this.id);
        writer.writeEmptyLine(this.dirty);
        // The nested parts go out in the order encrypted, decrypted, result, description, each as
        // raw bytes from its own encodeXML.
        writer.writeRawBytes(this.encryptedData.encodeXML(prefix + "", encoding));
        writer.writeRawBytes(this.decryptedData.encodeXML(prefix + "", encoding));
        Result c = this.getResult();
        if (c != null) {
            writer.writeRawBytes(c.encodeXML(prefix + "", encoding));
        }
        if (this.description != null) {
            writer.writeRawBytes(this.description.encodeXML(prefix + "", encoding));
        }
        writer.writeElement(decodedStrings[6]);
        return writer.toByteArray();
    }

    // Decodes the encoded string table, segment by segment.
    static {
        String[] strings = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // After the first segment, each segment's length comes from the character that follows the
        // previous segment.
        int segmentLength = 13;
        int position = -1;
        int key = 47;
        boolean lastPart = false;
        while (true) {
            ++position;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 3;
                        break;
                    }
                    case 1: {
                        mask = 81;
                        break;
                    }
                    case 2: {
                        mask = 88;
                        break;
                    }
                    case 3: {
                        mask = 81;
                        break;
                    }
                    case 4: {
                        mask = 102;
                        break;
                    }
                    case 5: {
                        mask = 38;
                        break;
                    }
                    default: {
                        mask = 43;
                        break;
                    }
                }
                // The mask is picked by index modulo 7 and combined with the key of the current
                // pass.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second part is decoded with a different key.
            encoded = "";
            encodedLength = "".length();
            segmentLength = 13;
            position = -1;
            key = 68;
            lastPart = true;
        }
        decodedStrings = strings;
        // Entry 6 serves as both tagName and the closing element, so the two always match.
        tagName = decodedStrings[6];
    }
}
