/*
 * Reads and writes a group of XadesSignature elements as XML. parse takes a DOM node, copies its
 * prefix attribute, and turns each matching child element into a XadesSignature kept in list
 * order. serialize writes a header, an opening tag with the prefix, each item's own serialized
 * bytes in the same order, and a closing tag. Both methods, and ROOT_TAG, take their tag and
 * attribute names from the labels table that the static block builds when the class loads.
 */
package pl.com.galmelix.xml.algorithm;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class ItemGroup extends XmlElement {
    /**
     * Defaults to empty; setPrefix can make it null, and serialize then leaves the prefix
     * attribute out.
     */
    private String prefix = "";
    private ArrayList<XadesSignature> items = new ArrayList();

    public ArrayList<XadesSignature> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<XadesSignature> items) {
        this.items = items;
    }

    public static ItemGroup parse(Node node) throws Exception {
        ItemGroup itemGroup = new ItemGroup();
        // flag is 0 only while BaseXmlProcessor has no defaults; in that case the prefix is read
        // and the children of node itself are walked.
        int flag = BaseXmlProcessor.getDefaults() == null ? 0 : 1;
        itemGroup.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        Node namedItem = attributes.getNamedItem(labels[2]);
        if (flag == 0) {
            if (namedItem != null) {
                itemGroup.setPrefix(attributes.getNamedItem(labels[2]).getNodeValue());
            }
            namedItem = node;
        }
        NodeList childNodes = namedItem.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
            if (flag != 0) {
                return itemGroup;
            }
            String localName = childNodes.item(index).getLocalName();
            // Text and comment nodes have no local name, so only elements reach the name check.
            if (localName == null) {
                continue;
            }
            localName = childNodes.item(index).getLocalName();
            if (localName.equals(labels[6])) {
                itemGroup.getItems().add(XadesSignature.parse(childNodes.item(index)));
            }
        }
        // A group with no matching child is rejected, so a parsed ItemGroup always has at least
        // one item.
        if (flag == 0 && itemGroup.getItems().size() == 0) {
            throw new Exception(labels[4]);
        }
        return itemGroup;
    }

    public byte[] serialize(String directory, String archiveId) {
        XmlWriter writer = new XmlWriter(directory, archiveId);
        String[] names = labels;
        // Every occurrence of names[3] in the header template is replaced by archiveId before the
        // header is written.
        String header = StringUtil.replace(names[0], names[3], archiveId);
        int flag = BaseXmlProcessor.getDefaults() == null ? 0 : 1;
        writer.writeText(header, true);
        writer.writeIndented(names[1]);
        if (flag == 0) {
            if (this.prefix != null) {
                writer.writeAttribute(names[5], this.prefix);
            }
            writer.writeBlankLine(true);
            if (flag != 0) {
                return writer.getOutput();
            }
        }
        if (this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                // Each item writes its own complete bytes, so the output keeps the order of the
                // items list.
                writer.writeRawBytes(this.items.get(i).serialize(directory + "", archiveId));
                if (flag != 0) {
                    return writer.getOutput();
                }
            }
        }
        // labels[7] is the same string as ROOT_TAG.
        writer.writeOpenTag(labels[7]);
        return writer.getOutput();
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public static final String ROOT_TAG;
    private static final String[] labels;

    // Decodes the table of tag and attribute names
    static {
        // Each decoded chunk is stored in turn into the eight-slot table. The first chunk's length
        // is the starting chunkLength, and each later length is read from the character just
        // before its chunk.
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '0';
        int position = -1;
        outer:
        while (true) {
            int key = 68;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 48;
                            break;
                        case 1:
                            mask = 28;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 28;
                            break;
                        case 4:
                            mask = 118;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    // Each character is XORed with key ^ mask, with the mask cycling every 7
                    // positions; for k = 0 in the first pass that is 68 ^ 48 = 116, and in the
                    // second pass 33 ^ 48 = 17.
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                // stage is 0 only in the second pass, whose end publishes the table and ROOT_TAG;
                // when the first pass runs out, the second source and key 33 take over.
                if (stage == 0) {
                    if ((position += chunkLength) < length) {
                        chunkLength = encoded.charAt(position);
                    } else {
                        labels = decoded;
                        ROOT_TAG = labels[7];
                        break outer;
                    }
                } else {
                    if ((position += chunkLength) < length) {
                        chunkLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    length = "".length();
                    chunkLength = '\t';
                    position = -1;
                }
                key = 33;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
}
