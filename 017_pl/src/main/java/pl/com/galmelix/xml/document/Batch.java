/*
 * Batch holds an ordered list of TransformStep items and converts between that list and XML. parse
 * builds it from a DOM element by collecting the matching child elements in document order. Each
 * serialize overload writes the tag, then every item's own serialized bytes in list order, then
 * the tag again. One overload takes the namespace prefix from Settings2; the other takes the
 * prefix explicitly and passes it down to each item.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.TransformStep;

public class Batch extends XmlNodeHolder {

    public static final String tag;
    /**
     * The order of this list is the order of the child elements in the parsed XML and the order in
     * which serialize writes them.
     */
    private ArrayList<TransformStep> items = new ArrayList<TransformStep>();
    private static final String[] TEXTS;

    static {
        tag = decode("");
        String[] texts = new String[2];
        texts[0] = decode("");
        texts[1] = decode("");
        TEXTS = texts;
    }

    /**
     * Restores a string literal kept in encoded form.
     */
    private static String decode(String encoded) {
        // Each character is XORed with a key that cycles through five values by position, and the
        // result is interned so equal texts share one instance.
        char[] chars = encoded.toCharArray();
        int position = 0;
        do {
            int key;
            switch (position % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    public Batch() {
        // nothing to do here
    }

    public ArrayList<TransformStep> getItems() {
        return items;
    }

    /**
     * The returned array is sized to the list and filled from it, so later changes to the array do
     * not change the list.
     */
    public TransformStep[] getItemArray() {
        TransformStep[] returnValue = new TransformStep[items.size()];
        returnValue = items.toArray(returnValue);
        return returnValue;
    }

    /**
     * The list is stored by reference, so the caller's list and this object share later changes.
     */
    public void setItems(ArrayList<TransformStep> items) {
        this.items = items;
    }

    public void add(TransformStep item) {
        this.items.add(item);
    }

    /**
     * The depth is passed to XmlWriter and, with text appended, to each item, which is how nested
     * items are indented further than this tag.
     */
    public byte[] serialize(final String depth, final String charset) {
        XmlWriter writer = new XmlWriter(depth, charset);
        writer.writePrefixed(Settings2.getPrefix() + tag, active);
        for (int x = 0; x < items.size(); x++) {
            writer.writeRawBytes(items.get(x).serialize(depth + "", charset));
        }
        writer.writeOpenTag(Settings2.getPrefix() + tag);
        return writer.getOutput();
    }

    /**
     * Same output shape as the other overload, but pre1 replaces the Settings2 prefix here and is
     * handed to each item, so the whole subtree uses one caller-chosen prefix.
     */
    public byte[] serialize(String pre1, String pre2, String charset) {
        XmlWriter writer = new XmlWriter(pre2, charset);
        writer.writePrefixed(pre1 + tag, active);
        for (int x = 0; x < items.size(); x++) {
            writer.writeRawBytes(items.get(x).serialize(pre1, pre2 + "", charset));
        }
        writer.writeOpenTag(pre1 + tag);
        return writer.getOutput();
    }

    public static Batch parse(Node node) throws XmlException {
        Batch b = new Batch();
        b.setNode(node);
        NodeList nlst = node.getChildNodes();
        for (int x = 0; x < nlst.getLength(); x++) {
            // getLocalName is null for nodes such as text nodes between elements, so only element
            // children with the stored name become items.
            if (nlst.item(x).getLocalName() != null && nlst.item(x).getLocalName().equals(TEXTS[1])) {
                TransformStep cr = TransformStep.parse(nlst.item(x));
                b.items.add(cr);
            }
        }
        // This fails only when the element has no child nodes at all; an element holding only
        // whitespace or other elements still yields a Batch with an empty list.
        if (nlst.getLength() == 0) {
            throw new XmlException(TEXTS[0]);
        }
        return b;
    }
}
