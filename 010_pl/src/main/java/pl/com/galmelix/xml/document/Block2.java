/*
 * Models an XML element holding an ordered list of XmlCrypto children, filled by the list
 * accessors or by parse from a DOM node. Element names come from the strings table built once in
 * the static block. Both serializers write the opening name, then each item's own bytes, then
 * finish with writeOpenTag; parse turns matching child elements into items.
 */
package pl.com.galmelix.xml.document;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Block2 extends XmlNodeBase {

    private static final String[] strings;
    // Decodes the string table.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\n';
        int position = -1;
        int key = 30;
        boolean secondPart = false;
        while (true) {
            position++;
            // Each chunk is chunkLength chars after position, and the char right after a chunk
            // gives the next chunk's length.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                // The mask is picked by index modulo 7, so the seven masks repeat every seven
                // chars, each combined with the current key.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // When the first run ends, the loop switches once to a second run with its own first
            // length and key, and secondPart ends the loop at that run's end.
            data = "";
            length = data.length();
            chunkLength = '\t';
            position = -1;
            key = 89;
            secondPart = true;
        }
        strings = decoded;
    }
    public static final String TAG = Block2.strings[0];
    private ArrayList<XmlCrypto> items = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it alter what the serializers write.
     */
    public ArrayList<XmlCrypto> getItems() {
        return this.items;
    }

    /**
     * Copies into a new array sized to the list, so an empty list gives a zero-length array.
     */
    public XmlCrypto[] getItemArray() {
        XmlCrypto[] itemArray = new XmlCrypto[this.items.size()];
        return this.items.toArray(itemArray);
    }

    public void setItems(ArrayList<XmlCrypto> items) {
        this.items = items;
    }

    public void addItem(XmlCrypto item) {
        this.items.add(item);
    }

    /**
     * When TransformBase.getDefaultKey returns non-null, this returns right after the first item
     * without the final writeOpenTag; with no items the final tag is always written.
     */
    public byte[] serialize(String indent, String encoding) {
        String flags = TransformBase.getDefaultKey();
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writePrefixed(Defaults.getPrefix() + Block2.strings[1], valid);
        int index = 0;
        while (index < this.items.size()) {
            XmlCrypto item = this.items.get(index);
            xmlWriter.writeRawBytes(item.build(indent + "", encoding));
            ++index;
            if (flags != null) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(Defaults.getPrefix() + Block2.strings[0]);
        return xmlWriter.getOutput();
    }

    /**
     * Like serialize, but uses the given prefix for both names, with strings[0] in each, and
     * passes the prefix on to each item's build.
     */
    public byte[] serializeWithPrefix(String prefix, String indent, String encoding) {
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        String flags = TransformBase.getDefaultKey();
        xmlWriter.writePrefixed(prefix + Block2.strings[0], valid);
        int index = 0;
        while (index < this.items.size()) {
            XmlCrypto item = this.items.get(index);
            xmlWriter.writeRawBytes(item.build(prefix, indent + "", encoding));
            ++index;
            if (flags != null) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(prefix + Block2.strings[0]);
        return xmlWriter.getOutput();
    }

    public static Block2 parse(Node node) throws XmlException {
        Block2 block2 = new Block2();
        block2.setNode(node);
        String flags = TransformBase.getDefaultKey();
        NodeList nodeList = node.getChildNodes();
        for (int index = 0; index < nodeList.getLength(); ++index) {
            // A non-null default key stops the scan before any child is read, so items stay empty.
            if (flags != null) break;
            String name = nodeList.item(index).getLocalName();
            // Skips text and other unnamed nodes
            if (name == null) continue;
            name = nodeList.item(index).getLocalName();
            if (!name.equals(Block2.strings[2])) continue;
            XmlCrypto item = XmlCrypto.fromNode(nodeList.item(index));
            block2.items.add(item);
        }
        // Only a node with no child nodes at all is rejected, so a node with children but no
        // matching elements yields an empty Block2.
        if (nodeList.getLength() == 0) {
            throw new XmlException(Block2.strings[3]);
        }
        return block2;
    }
}
