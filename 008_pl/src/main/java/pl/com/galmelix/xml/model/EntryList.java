/*
 * Models an XML element holding an ordered list of Record children, which parse reads from DOM and
 * serialize writes back as bytes. parse accepts only an element with the expected local name and
 * turns each matching child into a Record in document order. Names come from a table decoded once
 * in the static initializer, which sets NAMESPACE to the name parse checks on the element itself.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parse.Record;

/**
 * Element holding a list of {@link Record} children.
 */
public class EntryList extends XmlBase {

    public static final String NAMESPACE;
    /**
     * setEntries stores the caller's list itself, and getEntries returns this live list.
     */
    private ArrayList<Record> entries = new ArrayList<Record>();

    public ArrayList<Record> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Record> entries) {
        this.entries = entries;
    }

    /**
     * An element with no matching children yields an empty list, not null; a wrong element name
     * throws XmlException with names[3].
     */
    public static EntryList parse(Node node) throws Exception {
        EntryList list = new EntryList();
        ArrayList<Record> records = new ArrayList<Record>();
        if (node.getLocalName().equals(names[2])) {
            NodeList nodeList = node.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node item = nodeList.item(i);
                if (item.getLocalName() != null) {
                    if (item.getLocalName().equals(names[1])) {
                        records.add(Record.parse(item));
                    }
                }
            }
            list.setEntries(records);
        } else {
            throw new XmlException(names[3]);
        }
        return list;
    }

    /**
     * Writes names[0] with the inherited dirty value, then each record's bytes in list order, then
     * the names[2] tag; a null list writes no records.
     */
    public byte[] serialize(String prefix, String namespace) {
        XmlWriter writer = new XmlWriter(prefix, namespace);
        writer.writePrefixed(names[0], dirty);
        if (entries != null) {
            for (Record entry : entries) {
                writer.writeRawBytes(entry.toBytes(prefix, namespace));
            }
        }
        writer.writeOpenTag(names[2]);
        return writer.getOutput();
    }

    private static final String[] names;

    // decodes the string table from two encoded blocks of length-prefixed chunks
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        // Same two-block scheme as in Document2 but with its own masks: key 47 here, then 98 for
        // the second block, each starting with a 28-character chunk.
        int key = 47;
        int chunkLength = '\u001c';
        int pos = 0;
        boolean lastBlock = false;
        while (true) {
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 114;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encoded.length()) {
                chunkLength = encoded.charAt(pos);
                pos++;
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            key = 98;
            chunkLength = '\u001c';
            pos = 0;
            lastBlock = true;
        }
        names = decoded;
        NAMESPACE = names[2];
    }
}
