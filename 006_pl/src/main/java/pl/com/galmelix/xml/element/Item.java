/*
 * Represents an XML element with an optional label attribute, a FileLocation summary and a
 * BinaryData content child, and converts it to and from DOM. parse reads the label when a guard
 * attribute is present, then scans the children by local name. toBytes writes the tag, the label
 * attribute, the summary and the content in that order, then tagName again. Like Group, both
 * methods consult Envelope.getRegistry() to steer their flow, and all names come from the string
 * table built in the static block.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class Item extends XmlNodeBase {

    private String label = null;
    private FileLocation summary = null;
    private BinaryData content = null;

    private static final String[] strings;

    public static String tagName;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[7];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { 3, 12 };
        int[] keys = { 30, 66 };
        int[] mask = { 40, 125, 90, 59, 22, 56, 96 };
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
                length = source.charAt(pos);
                pos++;
            }
        }
        strings = decoded;

        // tagName is slot 4. toBytes uses slot 3 as the label attribute name, parse uses slots 0,
        // 5, 6 and 3 for child and attribute names, and slots 2 and 1 frame the error text.
        tagName = strings[4];
    }

    public BinaryData getContent() {
        return content;
    }

    public void setContent(BinaryData bits) {
        this.content = bits;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String name) {
        this.label = name;
    }

    public FileLocation getSummary() {
        return summary;
    }

    public void setSummary(FileLocation url) {
        this.summary = url;
    }

    public byte[] toBytes(String indent, String eol) {
        XmlNodeBase[] ensembles = Envelope.getRegistry();
        XmlWriter writer = new XmlWriter(indent, eol);
        writer.writeIndented(tagName);
        // The label attribute and the following writeBlankLine are written only when a registry
        // exists; a null label simply leaves the attribute out.
        if (ensembles != null) {
            if (label != null) {
                writer.writeAttribute(strings[3], label);
            }
            writer.writeBlankLine(valid);
        }
        if (ensembles != null) {
            if (summary != null) {
                writer.writeRawBytes(summary.transform(indent + "", eol));
            }
        }
        // A null summary or content is skipped rather than written, so a bare item produces only
        // the two tagName writes and the label parts.
        if (content != null) {
            writer.writeRawBytes(content.serialize(indent + "", eol));
        }
        writer.writeOpenTag(tagName);
        return writer.getOutput();
    }

    public static Item parse(Node node) throws XmlException {
        XmlNodeBase[] envelopes = Envelope.getRegistry();
        try {
            Item item = new Item();
            item.setNode(node);
            NamedNodeMap attrs = node.getAttributes();
            // Presence of the slot 6 attribute gates reading the label, but the value comes from
            // the slot 3 attribute. If only the first exists, the null lookup throws and parse
            // fails with XmlException.
            Node node_ = attrs.getNamedItem(strings[6]);
            Node parent = node_;
            if (envelopes != null) {
                if (node_ != null) {
                    item.setLabel(attrs.getNamedItem(strings[3]).getNodeValue());
                }
                parent = node;
            }
            NodeList nl = parent.getChildNodes();
            int i = 0;
            do {
                if (i >= nl.getLength()) {
                    return item;
                }
                String localName = nl.item(i).getLocalName();
                // Unnamed nodes (text, comments) are skipped
                if (envelopes == null || localName != null) {
                    boolean matches = localName.equals(strings[0]);
                    if (envelopes != null && matches) {
                        // Each match overwrites the earlier one, so with two summary children the
                        // last one parsed wins; the same holds for content.
                        FileLocation summary = FileLocation.fromNode(nl.item(i));
                        item.setSummary(summary);
                    } else {
                        if (envelopes != null) {
                            matches = nl.item(i).getLocalName().equals(strings[5]);
                        }
                        if (matches) {
                            item.setContent(BinaryData.fromNode(nl.item(i)));
                        }
                    }
                }
                i += 1;
            } while (envelopes != null);
            return item;
        } catch (Exception e) {
            throw new XmlException(strings[2] + tagName + strings[1]);
        }
    }

}
