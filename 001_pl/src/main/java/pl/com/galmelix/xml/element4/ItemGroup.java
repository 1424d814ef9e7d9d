/*
 * Maps an XML element holding an Items child and a LinkElement child, built from a DOM node by
 * parse and written out as bytes by serialize. Tag names come from a string table decoded once in
 * the static initializer, and tagName is one of its entries. Both parse and serialize check
 * RegistryElement.getRegistry(): it decides which child walk parse runs and whether serialize
 * writes anything after the link.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class ItemGroup extends NodeBase {
    public static final String tagName;
    private Items items = null;
    private LinkElement link = null;
    private static final String[] strings;

    // decodes the string table
    static {
        // Four slots, one per decoded chunk; more chunks than that would overflow the array.
        String[] decoded = new String[4];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 7;
        int position = -1;
        int key = 86;
        boolean lastSource = false;
        while (true) {
            position++;
            // The increment before this skips the length character that comes before each later
            // chunk, so each chunk starts right after its length.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // Each character is XORed with the pass key combined with one of seven masks,
                // chosen by its index modulo seven.
                switch (charIndex % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // A remaining character gives the next chunk length; otherwise the second source is
            // loaded once with key 22 and length 14, and lastSource stops the loop after it.
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource) {
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = 14;
            position = -1;
            key = 22;
            lastSource = true;
        }
        strings = decoded;
        tagName = strings[0];
    }

    public LinkElement getLink() {
        return this.link;
    }

    public void setLink(LinkElement linkElement) {
        this.link = linkElement;
    }

    public Items getItems() {
        return this.items;
    }

    public void setItems(Items items) {
        this.items = items;
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        NodeBase[] registry = RegistryElement.getRegistry();
        // link is always serialized and must be non-null. The items and the closing tag follow
        // only when a registry exists, so with none the output holds just the opening line and the
        // link bytes.
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writePrefixed(String.valueOf(prefix) + strings[3], this.valid);
        xmlWriter.writeRawBytes(this.link.serialize(prefix, String.valueOf(indent), encoding));
        if (registry != null) {
            // items is optional: a null value is left out, while the closing tag is still written.
            if (this.items != null) {
                xmlWriter.writeRawBytes(this.items.serialize(prefix, String.valueOf(indent), encoding));
            }
            xmlWriter.writeOpenTag(String.valueOf(prefix) + strings[0]);
        }
        return xmlWriter.getOutput();
    }

    public static ItemGroup parse(Node node, int index) throws XmlEngineException {
        ItemGroup itemGroup = new ItemGroup();
        itemGroup.setNode(node);
        // The registry is looked up once, and null chooses the unbounded walk that follows.
        NodeBase[] registry = RegistryElement.getRegistry();
        itemGroup.setIndex(index);
        NodeList childNodes = node.getChildNodes();
        int childIndex = 0;
        if (registry == null) {
            // without a registry the children are walked without bounds or null-name checks
            while (true) {
                if (childNodes.item(childIndex).getLocalName().equals(strings[1])) {
                    itemGroup.setLink(LinkElement.parse(childNodes.item(childIndex), index));
                }
                childIndex++;
            }
        }
        // Nodes without a local name, such as text or comments, are passed over. Each match
        // overwrites the field, so the last matching child of each kind is the one kept.
        for (; childIndex < childNodes.getLength(); childIndex++) {
            if (childNodes.item(childIndex).getLocalName() == null) {
                continue;
            }
            if (childNodes.item(childIndex).getLocalName().equals(strings[1])) {
                itemGroup.setItems(Items.parse(childNodes.item(childIndex), index));
            }
            if (childNodes.item(childIndex).getLocalName().equals(strings[2])) {
                itemGroup.setLink(LinkElement.parse(childNodes.item(childIndex), index));
            }
        }
        // A child kind that never appeared leaves its field null, which serialize tolerates for
        // items but not for link.
        return itemGroup;
    }
}
