/*
 * Turns a DOM element into a SectionElement and back into bytes. parse checks the element's local
 * name against a table entry, reads an optional boolean attribute into enabled, and walks the
 * direct children, handing each recognised one to ValueListElement.parse, ParamElement.parse or
 * ItemList.fromNode. toBytes writes through an XmlWriter built from the two hex strings and embeds
 * the bytes each present child produces. Every tag, attribute and message name comes from the keys
 * table, which the static initializer fills once at class load, so TAG, ATTR and both methods rely
 * on it.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SectionElement extends XmlNodeBase {

    public static final String TAG;
    public static final String ATTR;
    /**
     * Eight names used for matching, attribute lookup, the exception message and output; filled
     * only by the static block.
     */
    private static final String[] keys;
    private boolean enabled;
    private ValueListElement valueList;
    private ParamElement paramElement;
    private ItemList listing;
    /**
     * The DOM node this object was parsed from; getNode and setNode read and write this field.
     */
    private Node node2;

    @Override
    public Node getNode() {
        return node2;
    }

    @Override
    public void setNode(Node node) {
        this.node2 = node;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ValueListElement getValueList() {
        return valueList;
    }

    public void setValueList(ValueListElement valueList) {
        this.valueList = valueList;
    }

    public ParamElement getParamElement() {
        return paramElement;
    }

    public void setParamElement(ParamElement paramElement) {
        this.paramElement = paramElement;
    }

    public ItemList getListing() {
        return listing;
    }

    public void setListing(ItemList listing) {
        this.listing = listing;
    }

    /**
     * The node must have a local name (a namespace-aware DOM); a null local name here raises
     * NullPointerException instead of XmlException.
     */
    public static SectionElement parse(Node node) throws Exception {
        if (!node.getLocalName().equals(keys[1]))
            throw new XmlException(keys[4]);

        SectionElement result = new SectionElement();
        result.setNode(node);
        NamedNodeMap attrs = node.getAttributes();
        Node attr = attrs.getNamedItem(keys[3]);
        if (attr != null) {
            String value = attr.getNodeValue();
            // new Boolean yields true only for the text "true" in any letter case, so "yes" or "1"
            // give false; with the attribute absent, enabled keeps its default false.
            Boolean enabled = new Boolean(value);
            result.setEnabled(enabled.booleanValue());
        }
        NodeList list = node.getChildNodes();

        // Only direct children are visited; text and comment nodes have no local name and are
        // skipped, and a repeated child name makes the later element replace the earlier one,
        // since each setter overwrites.
        for (int i = 0; i < list.getLength(); i++) {
            String localName = list.item(i).getLocalName();
            if (localName == null)
                continue;
            if (list.item(i).getLocalName().equals(keys[6])) {
                result.setValueList(ValueListElement.parse(list.item(i)));
                continue;
            }
            if (list.item(i).getLocalName().equals(keys[5])) {
                result.setParamElement(ParamElement.parse(list.item(i)));
                continue;
            }
            if (list.item(i).getLocalName().equals(keys[0]))
                result.setListing(ItemList.fromNode(list.item(i)));
        }
        result.setNode(node);
        return result;
    }

    /**
     * The same idHex and actionHex are passed unchanged to each child's toBytes; a null child is
     * left out, and the children appear as value list first, then listing.
     */
    public byte[] toBytes(String idHex, String actionHex) {
        XmlWriter writer = new XmlWriter(idHex, actionHex);
        writer.writePrefixed(keys[7], valid);

        if (valueList != null)
            writer.writeRawBytes(valueList.toBytes(idHex, actionHex));
        // the parameter element is not written out
        if (paramElement != null) {
        }
        if (listing != null)
            writer.writeRawBytes(listing.toBytes(idHex, actionHex));
        // keys[7], the same name as TAG, is written again after the children so it brackets them.
        writer.writeOpenTag(keys[7]);

        return writer.getOutput();
    }

    // Splits a packed string into length-prefixed parts and decodes each one.
    private static int unpack(String packed, int firstLength, int key,
            String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = decrypt(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    /**
     * Each char is XORed with key XOR a mask picked by index mod 7, so the masks repeat every
     * seven chars and a second pass with the same key restores the input; the result is interned.
     */
    private static String decrypt(String text, int key) {
        char[] chars = text.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
            case 0:
                mask = 83;
                break;
            case 1:
                mask = 80;
                break;
            case 2:
                mask = 51;
                break;
            case 3:
                mask = 24;
                break;
            case 4:
                mask = 56;
                break;
            case 5:
                mask = 40;
                break;
            default:
                mask = 102;
                break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    static {
        // The second unpack starts at the count the first returned, so together they fill the
        // eight slots.
        String[] table = new String[8];
        int count = unpack("", 14, 53, table, 0);
        unpack("", 28, 47, table, count);
        keys = table;
        TAG = keys[7];
        ATTR = keys[2];
    }
}
