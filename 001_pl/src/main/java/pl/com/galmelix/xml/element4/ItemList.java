/*
 * Reads a list of Signer objects from the children of a DOM node and writes them back out as
 * bytes. parse walks the child nodes and turns each child whose local name equals LABELS[0] into a
 * Signer. serialize writes an opening label, then each Signer's sign output in list order, then a
 * closing label. Both methods call RegistryElement.getRegistry() and apply their bounds checks and
 * null skipping only when it returns non-null. The static block decodes the label strings once,
 * when the class loads.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;

public class ItemList extends NodeBase {

    /**
     * Same label that serialize passes to writeOpenTag to end its output.
     */
    public static final String ELEMENT_NAME;
    private static final String[] LABELS;
    /**
     * Raw list that parse fills with Signer objects; serialize casts every entry to Signer, so
     * entries of any other type throw ClassCastException there.
     */
    private ArrayList items;

    static {
        String[] labels = new String[3];
        // Fills labels from index 0; the array holds three entries, and indexes 0 to 2 are all
        // used below.
        unpack("", '\t', 90, labels, 0);
        LABELS = labels;
        ELEMENT_NAME = LABELS[1];
    }

    public ItemList() {
        items = new ArrayList();
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Replaces the list reference itself, so later changes to the caller's list show up in
     * serialize.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public static ItemList parse(Node node, int level) throws XmlEngineException {
        ItemList result = new ItemList();
        NodeBase registry[] = RegistryElement.getRegistry();
        result.setNode(node);
        result.setIndex(level);
        NodeList list = node.getChildNodes();
        for (int i = 0; ; i++) {
            if (registry != null && i >= list.getLength()) {
                return result;
            }
            String localName = list.item(i).getLocalName();
            // Text, comment and other nodes without a local name are passed over.
            if (localName == null && registry != null) {
                continue;
            }
            if (localName.equals(LABELS[0])) {
                Signer signer = Signer.fromXml(list.item(i));
                result.items.add(signer);
            }
        }
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        NodeBase registry[] = RegistryElement.getRegistry();
        XmlWriter xmlwriter = new XmlWriter(indent, encoding);
        // The prefix plus LABELS[2] starts the output before any item is written.
        xmlwriter.writePrefixed((new StringBuilder(String.valueOf(prefix))).append(LABELS[2]).toString(), valid);
        // without a registry the first item is written before any bounds check
        boolean checkBounds = registry != null;
        int i = 0;
        while (true) {
            // With three items, i is 3 after the third sign call, so the closing label is written
            // and the bytes are returned.
            if (checkBounds && i >= items.size()) {
                xmlwriter.writeOpenTag((new StringBuilder(String.valueOf(prefix))).append(LABELS[1]).toString());
                if (registry != null) {
                    return xmlwriter.getOutput();
                }
            }
            // Each Signer renders itself with the same prefix, indent and encoding, and its bytes
            // are copied in as they are.
            byte signed[] = ((Signer) items.get(i)).sign(prefix, (new StringBuilder(String.valueOf(indent))).toString(), encoding);
            xmlwriter.writeRawBytes(signed);
            i++;
            checkBounds = true;
        }
    }

    private static XmlEngineException passThrough(XmlEngineException xmlengineexception) {
        return xmlengineexception;
    }

    // Splits the encoded table into segments (each one after the first is prefixed by its length) and decodes them.
    private static int unpack(String encoded, char firstLength, int key, String[] labels, int count) {
        int length = encoded.length();
        char segmentLength = firstLength;
        // Starting at -1 lets the first pos++ land on 0; each later pos++ steps past a length
        // character.
        int pos = -1;
        do {
            pos++;
            labels[count++] = decode(encoded.substring(pos, pos + segmentLength).toCharArray(), key);
            pos += segmentLength;
            if (pos < length) {
                segmentLength = encoded.charAt(pos);
            }
        } while (pos < length);
        return count;
    }

    /**
     * XORs each character with key ^ mask, where the mask cycles through seven constants by index
     * % 7; an empty array throws, since the do-while reads index 0 first.
     */
    private static String decode(char[] chars, int key) {
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 41;
                    break;
                case 5:
                    mask = 90;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
