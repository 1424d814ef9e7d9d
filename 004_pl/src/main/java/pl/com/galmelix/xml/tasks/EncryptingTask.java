/*
 * Models a task made of encrypting items, a recipient list and optional encrypting properties,
 * decoded from a DOM node and serialized back to XML bytes. decode sends each child element to the
 * decode method of the matching nested type. encodeXML joins the nested encodings between two tags
 * from a string table. The static initializer fills that table once and also sets elementName,
 * before any method can use them.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptingTask extends NodeHolder{
    public final static String elementName;

    /**
     * Starts empty rather than null so decode can append items directly. The getter returns this
     * same list, and the setter replaces it.
     */
    private List<EncryptingTaskItem> encryptingTaskItems = new ArrayList<EncryptingTaskItem>();

    private RecipientList recipientList = null;

    private EncryptingProperties encryptingProperties = null;

    public EncryptingProperties getEncryptingProperties() {
        return encryptingProperties;
    }

    public void setEncryptingProperties(EncryptingProperties encryptingProperties) {
        this.encryptingProperties = encryptingProperties;
    }

    /**
     * Items are written in list order, so decoding and then re-encoding keeps their document
     * order. The properties follow all items.
     */
    public byte[] encodeXML(String namespace, String encoding) {
        XmlWriter writer = new XmlWriter(namespace, encoding);

        (writer).writePrefixed(tagNames[1], modified);
        for(EncryptingTaskItem m : encryptingTaskItems) {
            (writer).writeRawBytes(
                    m.encodeXML(namespace + "", encoding));
        }
        // The properties may be absent after decode, so they are written only when set.
        if(encryptingProperties != null) {
            (writer).writeRawBytes(
                    encryptingProperties.encodeXML(namespace, encoding));
        }
        (writer).writeOpenTag(tagNames[4]);
        return writer.getOutput();

    }

    /**
     * Each child element is routed by local name, and each match ends in continue, so one element
     * feeds at most one field. Repeated items accumulate in order, while a repeated recipient list
     * or properties element keeps only the last one. Non-element children have a null local name
     * and are skipped.
     */
    public static EncryptingTask decode(Node node) throws XmlException {
        EncryptingTask object = new EncryptingTask();
        object.setNode(node);

        NodeList list = node.getChildNodes();

        for(int i = 0, L = list.getLength(); i < L; i++) {
            Node n = list.item(i);
            String name = n.getLocalName();
            if(name != null) {
                if(name.equals(tagNames[3])) {
                    object.encryptingTaskItems.add(
                            EncryptingTaskItem.decode(n));
                    continue;
                }
                if(name.equals(tagNames[2])) {
                    object.setRecipientList(RecipientList.decode(n));
                    continue;
                }
                if(name.equals(tagNames[0])) {
                    object.setEncryptingProperties(
                            EncryptingProperties.decode(n));
                    continue;
                }
            }
        }
        // Checked after the loop against the raw child count, so whitespace text alone satisfies
        // it. Only a node with no children at all is rejected.
        if(list.getLength() == 0) {
            throw new XmlException(tagNames[5]);
        }
        return object;
    }

    public List<EncryptingTaskItem> getEncryptingTaskItems() {
        return encryptingTaskItems;
    }

    public RecipientList getRecipientList() {
        return recipientList;
    }

    public void setEncryptingTaskItems(List<EncryptingTaskItem> encryptingTaskItems) {
        this.encryptingTaskItems = encryptingTaskItems;
    }

    public void setRecipientList(RecipientList recipientList) {
        this.recipientList = recipientList;
    }

    private static final String[] tagNames;
    // decodes the string table from two length-prefixed encoded parts
    static {
        // Six slots, so the two encoded parts must decode to exactly six chunks, or the store at
        // s[i++] goes out of bounds.
        String[] s = new String[6];
        int i = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char rot = 20;
        int start = -1;
        int r = 81;
        boolean secondPart = false;
        while (true) {
            // A chunk of rot characters begins one past start. start then advances past the chunk
            // to the character that holds the next chunk's length.
            char[] chars = encoded.substring(++start, start + rot).toCharArray();
            int j = 0;
            do {
                int xor;
                switch (j % 7) {
                case 0: xor = 93;break;
                case 1: xor = 40;break;
                case 2: xor = 72;break;
                case 3: xor = 79;break;
                case 4: xor = 107;break;
                case 5: xor = 27;break;
                default: xor = 33;
                }
                // Combines r with a per-position key that cycles every seven characters. XOR is
                // its own inverse, so applying the same r and key again restores the stored form.
                chars[j] = (char) (chars[j] ^ r ^ xor);
                j++;
            } while (j < chars.length);
            // Interning lets equal strings from the table share one instance.
            s[i++] = new String(chars).intern();
            if ((start += rot) < encodedLength) {
                rot = encoded.charAt(start);
                continue;
            }
            if (secondPart)
                break;
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            // The second part begins with its own first-chunk length and r, so these values belong
            // with that part's data and must change together with it.
            rot = 14;
            start = -1;
            r = 85;
        }
        tagNames = s;
        // Set here rather than at the declaration because its value depends on the decoded table.
        elementName = tagNames[4];
    }
}
