/*
 * Holds a group of XML resources and records under one element, and turns it into bytes or
 * rebuilds it from a DOM node. serialize writes a prefixed tag named by text, then the bytes each
 * item and section serializes for itself, then writeOpenTag with text. parse walks the node's
 * children and sends each one by local name to XmlResource.parse or Record.fromNode. Both methods
 * branch on whether Envelope.getTokens() returns a table, and both depend on the static
 * initializer having set strings and text.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ElementGroup extends XmlNodeBase {
    /**
     * Raw list: getItems copies it into an XmlResource[], so every element must be an XmlResource
     * or toArray throws ArrayStoreException.
     */
    private ArrayList items = new ArrayList();
    public static String text;
    private ArrayList<Record> sections = new ArrayList<Record>();

    /**
     * Builds a new array on each call, so writing into the result does not change the group.
     */
    public XmlResource[] getItems() {
        XmlResource[] xmlResources = new XmlResource[items.size()];
        return (XmlResource[]) items.toArray(xmlResources);
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up in this
     * group.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public Record[] getSections() {
        Record[] ls = new Record[sections.size()];
        return sections.toArray(ls);
    }

    public void addSection(Record list) {
        sections.add(list);
    }

    public void addItem(XmlResource item) {
        items.add(item);
    }

    public byte[] serialize(String namespace, String serializerVersion) {
        XmlWriter sw = new XmlWriter(namespace, serializerVersion);
        // without a token table the opening tag and the items are skipped
        String[] tokens = Envelope.getTokens();
        // With no table this start index makes the item loop run zero times; with 3 items, start
        // is 3 and the test 3 < 3 fails at once.
        int start = items.size();

        if (tokens != null) {
            // With a table, a group with no items and no sections gives the writer's output with
            // no tags written.
            if (items.size() <= 0 && sections.size() <= 0) {
                return sw.getOutput();
            }
            sw.writePrefixed(text, valid);
            start = 0;
        }

        for (int i = start; i < getItems().length; i++) {
            sw.writeRawBytes(getItems()[i].serialize(namespace + "", serializerVersion));
        }
        for (Record ls : getSections()) {
            sw.writeRawBytes(ls.toBytes(namespace + "", serializerVersion));
            // Without a table only the first section is written, and the method returns before the
            // trailing tag.
            if (tokens == null) {
                return sw.getOutput();
            }
        }

        sw.writeOpenTag(text);

        return sw.getOutput();
    }

    /**
     * Any exception here, including one from a child parser, becomes an XmlException built from
     * strings[0], text and strings[1], with the original cause dropped.
     */
    public static ElementGroup parse(Node node) throws XmlException {
        String[] tokens = Envelope.getTokens();
        try {
            ElementGroup group = new ElementGroup();
            group.setNode(node);

            NodeList children = node.getChildNodes();
            int i = 0;
            // The loop runs again only while tokens is non-null; with a table it ends through the
            // index check once every child has been seen.
            do {
                if (i >= children.getLength()) {
                    return group;
                }
                String localName = children.item(i).getLocalName();
                if (tokens == null) {
                    // without a token table only the first child is read
                    if (localName.equals(XmlResource.elementName)) {
                        group.addSection(Record.fromNode(children.item(i)));
                    }
                } else if (localName != null) {
                    if (localName.equals(XmlResource.elementName)) {
                        XmlResource innerItem = XmlResource.parse(children.item(i));
                        group.items.add(innerItem);
                    } else if (localName.equals(Record.valid)) {
                        group.addSection(Record.fromNode(children.item(i)));
                    }
                }
                i++;
            } while (tokens != null);

            return group;
        } catch (Exception ex) {
            throw new XmlException(strings[0] + text + strings[1]);
        }
    }

    private static final String[] strings;

    // decodes the class's string table
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0018';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (47 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
        // Set only after strings is assigned, because text is read from the decoded table.
        text = ElementGroup.strings[2];
    }
}
