/*
 * Models an XML element holding two child lists, Item entries and Envelope groups, and converts
 * between it and a DOM node. parse walks the node's children and routes each by local name to
 * Item.parse or Envelope.parse, collecting the results in the lists. toBytes feeds a fresh
 * XmlWriter a separator, the tag, each entry's bytes and then each group's bytes, and writes
 * tagName again at the end. Both methods first fetch Envelope.getRegistry() and use whether it is
 * null to steer their loops. Names and messages come from the string table filled once in the
 * static block.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Group extends XmlNodeBase {

    /**
     * Both lists are shared by reference: the getters return them live, so parse appends through
     * getEntries and getGroups, and the setters swap in a whole new list.
     */
    private ArrayList entries = new ArrayList();
    private ArrayList groups = new ArrayList();

    private static final String[] strings;

    /**
     * Public and non-final, so reassigning it changes the tag that toBytes writes and the text of
     * parse's error message.
     */
    public static String tagName;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[5];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { 24, 17 };
        int[] keys = { 97, 46 };
        int[] mask = { 105, 72, 101, 72, 77, 28, 112 };
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int length = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = source.substring(pos, pos + length).toCharArray();
                for (int l = 0; l < chars.length; l++) {
                    chars[l] = (char) (chars[l] ^ (keys[part] ^ mask[l % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= source.length()) {
                    break;
                }
                // After each segment, the next character gives the following segment's length, so
                // each source is a chain of length-prefixed runs; only the first run's length
                // comes from firstLengths.
                length = source.charAt(pos);
                pos++;
            }
        }
        strings = decoded;

        tagName = strings[3];
    }

    public ArrayList getGroups() {
        return groups;
    }

    public Envelope[] getGroupArray() {
        Envelope[] ensembles = new Envelope[this.groups.size()];
        return (Envelope[]) this.groups.toArray(ensembles);
    }

    public void setGroups(ArrayList groups) {
        this.groups = groups;
    }

    public ArrayList getEntries() {
        return entries;
    }

    public Item[] getEntryArray() {
        Item[] entries = new Item[this.entries.size()];
        return (Item[]) this.entries.toArray(entries);
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public byte[] toBytes(String indent, String eol) {
        XmlWriter writer = new XmlWriter(indent, eol);
        // Builds the leading text from table slot 4, with slot 1 replaced by the caller's eol, so
        // the same object can be written with different line endings.
        String separator = StringUtil.replace(strings[4], strings[1], eol);
        XmlNodeBase[] ensembles = Envelope.getRegistry();
        writer.writeText(separator, true);
        writer.writePrefixed(tagName, valid);
        int i = 0;
        for (;;) {
            // getEntryArray copies the list again on every check; i is reset to 0 only when this
            // loop runs past the last entry, which readies it for the group loop.
            if (i >= getEntryArray().length) {
                i = 0;
                break;
            }
            writer.writeRawBytes(getEntryArray()[i].toBytes(indent + "", eol));
            i += 1;
            if (ensembles == null) {
                break;
            }
        }
        for (;;) {
            if (i >= getGroupArray().length) {
                writer.writeOpenTag(tagName);
                break;
            }
            writer.writeRawBytes(getGroupArray()[i].serialize(indent + "", eol));
            i += 1;
            if (ensembles == null) {
                break;
            }
        }
        return writer.getOutput();
    }

    public static Group parse(Node node) throws XmlException {
        XmlNodeBase[] envelopes = Envelope.getRegistry();
        try {
            Group group = new Group();
            group.setNode(node);
            NodeList nl = node.getChildNodes();
            int i = 0;
            do {
                if (i >= nl.getLength()) {
                    return group;
                }
                String localName = nl.item(i).getLocalName();
                // Unnamed nodes (text, comments) are skipped
                if (envelopes == null || localName != null) {
                    // Envelope names are tested before Item names; a child that matches neither is
                    // ignored.
                    boolean matches = localName.equals(Envelope.prefix);
                    if (envelopes != null && matches) {
                        Envelope envelope = Envelope.parse(nl.item(i));
                        group.getGroups().add(envelope);
                    } else {
                        if (envelopes != null) {
                            matches = nl.item(i).getLocalName().equals(Item.tagName);
                        }
                        if (matches) {
                            Item item = Item.parse(nl.item(i));
                            group.getEntries().add(item);
                        }
                    }
                }
                i += 1;
            } while (envelopes != null);
            return group;
        } catch (Exception e) {
            throw new XmlException(strings[0] + tagName + strings[2]);
        }
    }

}
