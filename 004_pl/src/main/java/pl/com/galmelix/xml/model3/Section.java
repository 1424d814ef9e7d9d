/*
 * Represents a section element with an optional label attribute and an ordered list of Field
 * children, read from a DOM node by parse and written as bytes by render. The label strings come
 * from a two-part XOR decoding in the static block, and tagName is labels[2].
 * BaseElement.getStringCache() acts as a switch in both directions: without it, parse examines at
 * most one child, and render skips the attribute and returns after the first field.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends NodeHolder {
    public static final String tagName;
    /**
     * Holds Field objects only in practice: render casts each entry to Field, so anything else
     * added through setChildren fails there.
     */
    private ArrayList children = new ArrayList(); // children
    private String label = null; // attribute
    /**
     * Built by the static block; index 0 names the label attribute, index 4 the child element
     * name, and indexes 2 and 3 the strings that frame the output.
     */
    private static final String[] labels;

    static {
        final String[] assemble = new String[5];
        int index = 0;
        String element = "";
        int length = element.length();
        char character =  2;
        int offset = -1;
        char correction = 'r';
        boolean lastPart = false;

        // the labels are stored encoded in two parts, each with its own correction
        while (true) {
            offset++;
            // Chunk lengths come from character for the first chunk and from the char after each
            // chunk for the next.
            String part = element.substring(offset, offset + character);
            StringBuilder accumulator = new StringBuilder();
            char[] current = part.toCharArray();
            int capacity = current.length;
            int step = 0;
            do {
                int secret;
                // Key by position modulo seven, then XOR with correction; both parts share this
                // table but differ in correction.
                switch (step % '\007') {
                    case 0:
                        secret = 29;
                        break;
                    case 1:
                        secret = 'W';
                        break;
                    case 2:
                        secret = 'z';
                        break;
                    case 3:
                        secret = 'z';
                        break;
                    case 4:
                        secret = 'H';
                        break;
                    case 5:
                        secret = '~';
                        break;
                    default:
                        secret = 'a';
                        break;
                }
                accumulator.append((char) (current[step] ^ secret ^ correction));
                step++;
            } while (step < capacity);
            String word = accumulator.toString().intern();

            assemble[index++] = word;
            offset += character;
            if (offset < length) {
                character = element.charAt(offset);
                continue;
            }
            if (lastPart) {
                labels = assemble;

                tagName = labels[2];
                break;
            }
            // Moves to the second part with its own length and correction, and keeps adding to the
            // same array.
            element = "";
            length = element.length();
            character = '\021';
            offset = -1;
            correction = '%';
            lastPart = true;
        }
    }

    public ArrayList getChildren() {
        return children;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public byte[] render(String tabs, String prefix, String suffix) {
        String[] cache = BaseElement.getStringCache();
        XmlWriter writer = new XmlWriter(prefix, suffix);
        writer.writeIndented(tabs + labels[3]);

        // The attribute and the blank line are written only with the string cache; the attribute
        // also needs a non-null label.
        if (cache != null) {
            if (label != null) {
                writer.writeAttribute(labels[0], label);
            }
            writer.writeBlankLine(modified);
        }

        if (children.size() > 0) {
            // Fields are rendered in list order and their bytes are appended directly.
            for (int i = 0; i < children.size(); i++) {
                Field field = (Field) children.get(i);
                writer.writeBytes(field.render(tabs, prefix + "", suffix));
                // Without the cache, output ends after the first field and the labels[2] string is
                // never written.
                if (cache == null) {
                    return writer.getOutput();
                }
            }
        }
        writer.writeOpenTag(tabs + labels[2]);
        return writer.getOutput();
    }

    public static Section parse(Node node, int modified) throws XmlException {
        Section section = new Section();
        String[] cache = BaseElement.getStringCache();
        section.setNode(node);
        section.setIndex(modified);


        NamedNodeMap attributes = node.getAttributes();
        // Used only as a presence test: when it exists, the value is read from the labels[0]
        // attribute instead, and the two names may differ.
        Node attribute = attributes.getNamedItem(labels[1]);
        Node parent = attribute;

        if (cache != null) {
            if (attribute != null) {
                Node label = attributes.getNamedItem(labels[0]);
                section.setLabel(label.getNodeValue());
            }
            // With the cache present, children are always read from the section node itself.
            parent = node;
        }

        NodeList children = parent.getChildNodes();
        int index = 0;

        // parse children
        while (index < children.getLength()) {
            // With the cache, non-element children (null local name) are skipped; matching Field
            // elements are appended in document order.
            if (cache == null || children.item(index).getLocalName() != null) {
                if (children.item(index).getLocalName().equals(labels[4])) {
                    Field field = Field.parse(children.item(index), modified);
                    section.children.add(field);
                }
            }
            index++;
            // Without the cache, only the first child is examined.
            if (cache == null) {
                break;
            }
        }
        // done parsing children
        return section;
    }
}
