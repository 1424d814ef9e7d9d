/*
 * Maps one XML element to and from a name plus a list of Option children, reading from DOM nodes
 * and writing bytes through XmlWriter. parse builds an instance from a Node, taking a name
 * attribute and turning each matching child element into an Option through Option.parse. serialize
 * walks the same list back out through each Option's serialize. Both methods call Part.getFlags()
 * and take a shortened path when it returns non-null. Element and attribute names come from the
 * strings table filled by the static initializer.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Entry extends XmlNodeBase {
    /**
     * Raw list; serialize casts every element to Option, so any other type stored through
     * setEntries fails with ClassCastException on output.
     */
    private ArrayList entries = new ArrayList();
    private String name = null;
    private static final String[] strings;
    public static final String label;

    public Entry() {
    }

    public ArrayList getEntries() {
        return this.entries;
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Output order is the start text, the optional name attribute, each Option's bytes in list
     * order, then the closing text strings[0], which is also exposed as label. prefix and indent
     * reach every child unchanged, so this method adds no nesting depth.
     */
    public byte[] serialize(String prefix, String indent, String encoding) {
        int[] flags = Part.getFlags();
        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndented(prefix + Entry.strings[4]);
        // The name attribute and blank line are written only when flags is null; a null name omits
        // the attribute instead of writing an empty value.
        if (flags == null) {
            if (this.name != null) {
                xmlWriter.writeAttribute(Entry.strings[2], this.name);
            }
            xmlWriter.writeBlankLine(this.valid);
        }
        if (this.entries.size() > 0) {
            int i = 0;
            while (i < this.entries.size()) {
                byte[] bytes = ((Option) this.entries.get(i)).serialize(prefix, indent + "", encoding);
                xmlWriter.writeRawBytes(bytes);
                i++;
                // With non-null flags the loop stops after the first entry and returns before the
                // closing text is written.
                if (flags != null) {
                    return xmlWriter.getOutput();
                }
            }
        }
        xmlWriter.writeOpenTag(prefix + Entry.strings[0]);
        return xmlWriter.getOutput();
    }

    /**
     * index is stored on the new Entry and passed unchanged to every Option.parse call, so all
     * children share the parent's index.
     */
    public static Entry parse(Node node, int index) throws XmlException {
        Entry entry = new Entry();
        entry.setNode(node);
        entry.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        int[] flags = Part.getFlags();
        Node nameAttribute = attributes.getNamedItem(Entry.strings[1]);
        Node parent = nameAttribute;
        // With null flags the children are read from the element itself, and the name is set only
        // if the attribute is present; otherwise the attribute node found above serves as the
        // parent.
        if (flags == null) {
            if (nameAttribute != null) {
                entry.setName(attributes.getNamedItem(Entry.strings[1]).getNodeValue());
            }
            parent = node;
        }
        NodeList nodeList = parent.getChildNodes();
        int i = 0;
        while (i < nodeList.getLength()) {
            String localName = nodeList.item(i).getLocalName();
            // Text and comment nodes have a null local name and are skipped when flags is null;
            // only children named strings[3] become Options, appended in document order.
            if (flags != null || localName != null) {
                if (localName.equals(Entry.strings[3])) {
                    Option option = Option.parse(nodeList.item(i), index);
                    entry.entries.add(option);
                }
            }
            i++;
            if (flags != null) {
                break;
            }
        }
        return entry;
    }

    static {
        // Fills strings before any method can run: each chunk is preceded by a length character,
        // and each char is XORed with key ^ mask, with mask cycling through seven constants by
        // index % 7; results are interned and stored in order.
        String[] values = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0011';
        int position = -1;
        decoding:
        while (true) {
            int key = 115;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 34;
                            break;
                        case 1:
                            mask = 26;
                            break;
                        case 2:
                            mask = 98;
                            break;
                        case 3:
                            mask = 56;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 78;
                            break;
                        default:
                            mask = 13;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Phase -1 moves on to the next chunk of the first source or, at its end, switches
                // to the second source; phase 0 leaves the outer loop when the second source runs
                // out.
                switch (phase) {
                    case 0:
                        values[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break decoding;
                    default:
                        values[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u001b';
                        position = -1;
                        break;
                }
                key = 111;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                phase = 0;
            }
        }
        strings = values;
        // label is bound to strings[0], the same text serialize writes last.
        label = Entry.strings[0];
    }
}
