/*
 * Reads a DOM element into a BaseCodec that holds a location, a reference and a Reply group, and
 * writes it back out as bytes. The element and attribute names come from the keys table, which the
 * static initializer fills, and label is one entry of that table. Both parse and serialize first
 * check Reply.getHandlers(): when it is non-null, parse skips the children and serialize writes
 * only the default codec's bytes. serialize needs group set beforehand.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.BaseCodec;
import pl.com.galmelix.xml.crypto.FileLocation;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.element2.Reply;

public class ContentGroup extends BaseCodec {
    public static final String label;
    private Reply group = null;

    private static final String[] keys;

    public byte[] serialize(String prefix, String namespace) {
        // flag is 0 only when Reply.getHandlers() is null, and only then does the valid attribute
        // get written and the instance codec get a chance.
        int flag = Reply.getHandlers() == null ? 0 : 1;
        XmlWriter writer = new XmlWriter(prefix, namespace);
        if (flag == 0) {
            writer.writePrefixed(keys[4], valid);
            // The instance codec is used when present; otherwise the default codec supplies the
            // bytes.
            if (getCodec() != null) {
                writer.writeRawBytes(getCodec().decodeBytes(prefix + "", namespace));
            } else {
                writer.writeRawBytes(getDefaultCodec().serialize(prefix + "", namespace));
            }
        } else {
            writer.writeRawBytes(getDefaultCodec().serialize(prefix + "", namespace));
        }

        // group is dereferenced without a check, so a null group throws NullPointerException here.
        writer.writeRawBytes(group.serialize(prefix + "", namespace));
        writer.writeOpenTag(keys[2]);
        return writer.getOutput();
    }

    public static ContentGroup parse(Node node) throws XmlException {
        ContentGroup contentGroup = new ContentGroup();
        int flag = Reply.getHandlers() == null ? 0 : 1;
        contentGroup.setNode(node);
        NodeList childNodes = node.getChildNodes();

        // The flag test is part of the loop condition, so a nonzero flag skips every child and
        // leaves only the node set.
        for (int index = 0; index < childNodes.getLength() && flag == 0; index++) {
            Node child = childNodes.item(index);
            String localName = child.getLocalName();
            // Nodes without a local name, such as text and comment nodes, are skipped.
            if (localName == null) {
                continue;
            }

            // Names that match no key are ignored; a repeated child overwrites the value set by an
            // earlier one.
            if (localName.equals(keys[1])) {
                FileLocation location = FileLocation.parseLocation(child);
                contentGroup.setLocation(location);
            } else if (localName.equals(keys[0])) {
                Property reference = Property.read(child);
                contentGroup.setReference(reference);
            } else if (localName.equals(keys[3])) {
                contentGroup.setGroup(Reply.parse(child));
            }
        }

        try {
            // Only an empty child list is rejected. Children that lack the group element pass,
            // leaving group null for serialize.
            if (childNodes.getLength() == 0) {
                throw new XmlException(keys[5]);
            }
            return contentGroup;
        } catch (XmlException e) {
            // checked returns the same exception, so the caller receives it unchanged.
            throw checked(e);
        }
    }

    public Reply getGroup() {
        return group;
    }

    public void setGroup(Reply group) {
        this.group = group;
    }

    // Decodes the element and attribute names used by this class.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\f';
        int position = -1;
        int key = 10;
        boolean lastBlock = false;

        // Each segment's chars are XORed with key ^ mask, where mask cycles through seven values
        // by position. The char after a segment gives the next segment's length. When the first
        // data block runs out, a second block with its own key and length is read, and then the
        // loop stops.
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = data.length();
            segmentLength = '\r';
            position = -1;
            key = 43;
            lastBlock = true;
        }

        keys = decoded;
        // label is the same name that serialize passes to writeOpenTag.
        label = keys[2];
    }

    private static XmlException checked(XmlException exception) {
        return exception;
    }
}
