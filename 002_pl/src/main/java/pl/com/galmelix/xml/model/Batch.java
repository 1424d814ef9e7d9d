/*
 * Holds a batch element's children as two ordered lists, Resource entries and Message sections,
 * and rebuilds it from a DOM node or writes it back as bytes. Both parse and serialize read
 * Envelope.getEncoding() first, and whether it is null picks the mode. With an encoding, all
 * matching children are read and all are written inside the element's own tags. Without one, parse
 * looks only at the first child, and serialize writes no entries and at most one section. Labels
 * and error text come from the table that the static block decodes into s.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Batch extends XmlElement {
    /**
     * Raw list that is meant to hold Resource objects; setEntries replaces it outright.
     */
    private ArrayList entries = new ArrayList();
    private ArrayList<Message> sections = new ArrayList<>();

    /**
     * Builds a fresh array on every call, so serialize's loop makes a new copy for each index it
     * reads.
     */
    public Resource[] getEntries() {
        return (Resource[]) entries.toArray(new Resource[entries.size()]);
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show up in
     * this batch.
     */
    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public Message[] getSections() {
        return (Message[]) sections.toArray(new Message[sections.size()]);
    }

    public void addEntry(Resource entry) {
        entries.add(entry);
    }

    public void addSection(Message section) {
        sections.add(section);
    }

    public static Batch parse(Node node) throws XmlException {
        // Read once before the loop, so every child is handled in the same mode.
        String encoding = Envelope.getEncoding();
        try {
            Batch batch = new Batch();
            batch.setNode(node);
            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                String local = nodes.item(i).getLocalName();
                // Without an encoding only the first child node is examined.
                if (encoding == null) {
                    if (local.equals(Resource.tagName)) {
                        Message section = Message.parse(nodes.item(i));
                        batch.addSection(section);
                    }
                    break;
                }
                // Non-element children such as whitespace text give a null local name and are
                // skipped.
                if (local == null) {
                    continue;
                }
                if (local.equals(Resource.tagName)) {
                    Resource entry = Resource.parse(nodes.item(i));
                    batch.addEntry(entry);
                } else if (local.equals(Message.namespace)) {
                    Message section = Message.parse(nodes.item(i));
                    batch.addSection(section);
                }
            }
            return batch;
        } catch (Exception ex) {
            throw new XmlException(s[2] + elementName + s[1]);
        }
    }

    public byte[] serialize(String prefix, String indent) {
        String encoding = Envelope.getEncoding();
        XmlWriter writer = new XmlWriter(prefix, indent);
        // Starting at entries.size() makes the entry loop run zero times when there is no
        // encoding; the encoding branch resets it to 0.
        int first = entries.size();
        if (encoding != null) {
            // An empty batch returns the writer's output at once, with no element tags around it.
            if (entries.size() <= 0 && sections.size() <= 0) {
                return writer.getOutput();
            }
            writer.writePrefixed(elementName, escaped);
            first = 0;
        }
        for (int i = first; i < getEntries().length; i++) {
            // prefix + "" is the same prefix, so children are written at the batch's own prefix.
            writer.writeRawBytes(getEntries()[i].serialize(prefix + "", indent));
        }
        Message[] messages = getSections();
        for (int i = 0; i < messages.length; i++) {
            Message section = messages[i];
            writer.writeRawBytes(section.serialize(prefix + "", indent));
            // Without an encoding the method returns right after the first section, so the final
            // writeOpenTag call is reached only when there are no sections.
            if (encoding == null) {
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(elementName);
        return writer.getOutput();
    }

    private static final String[] s;

    // Decodes the string table.
    static {
        final String[] destination = new String[3];
        int count = 0;
        String data = "";
        int len = "".length();
        char n = '\r';
        int pos = -1;
        // Each pass takes a chunk of n characters starting just after pos, XORs it and interns it
        // into the next slot. The character after the chunk gives the next chunk's length, and the
        // loop stops once pos reaches len.
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + n).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // The mask repeats every seven characters and is XORed with a fixed 57, so
                // characters 0 and 7 of a chunk use the same key.
                chars[i] = (char) (chars[i] ^ (57 ^ mask));
                i++;
            } while (i < chars.length);
            destination[count++] = new String(chars).intern();
            if ((pos += n) < len) {
                n = data.charAt(pos);
                continue;
            }
            break;
        }
        s = destination;
    }

    /**
     * Static initializers run in source order, so this field must stay below the static block that
     * fills s.
     */
    public static String elementName = s[0];
}
