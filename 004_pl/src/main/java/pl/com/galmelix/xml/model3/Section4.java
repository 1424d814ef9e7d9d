/*
 * Holds one XML element with an optional attribute value, a required Block3 body and an optional
 * Section3 header, all identified by names in the decoded keys table. parse reads the attribute,
 * hands child elements named keys[1] and keys[0] to Block3.parse and Section3.parse, and rejects
 * an element with no child nodes. serialize writes the opening tag, the attribute, a blank line,
 * the block and the header, then keys[4]. Both methods change behaviour when
 * BaseElement.getStringCache() returns null: serialize then writes no attribute or block, and
 * parse reads no children.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section4 extends NodeHolder {

    /**
     * Read by parse from the attribute named keys[2], and written back under that same name by
     * serialize.
     */
    private String value = null;
    private Block3 block = null;
    private Section3 header = null;
    public static final String tagName;
    private static final String[] keys;

    // Decodes the table of element and attribute names.
    static {
        // Works like the name table in Block3, but with seven entries, keys 35 and then 67, and a
        // different seven-value mask cycle.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 26;
        int position = -1;

        outer:
        while(true) {
            int key = 35;
            ++position;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;

            while(true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;

                do {
                    byte mask;
                    switch(charIndex % 7) {
                        case 0:
                            mask = 37;
                            break;
                        case 1:
                            mask = 29;
                            break;
                        case 2:
                            mask = 13;
                            break;
                        case 3:
                            mask = 75;
                            break;
                        case 4:
                            mask = 59;
                            break;
                        case 5:
                            mask = 85;
                            break;
                        default:
                            mask = 23;
                    }

                    chars[charIndex] = (char)(chars[charIndex] ^ key ^ mask);
                    ++charIndex;
                } while(charIndex < chars.length);

                String entry = (new String(chars)).intern();
                switch(mode) {
                    case 0:
                        decoded[count++] = entry;
                        position += chunkLength;
                        // After this point keys is complete, and tagName takes entry 4.
                        if(position >= packedLength) {
                            keys = decoded;
                            tagName = keys[4];
                            break outer;
                        }

                        chunkLength = packed.charAt(position);
                        break;
                    default:
                        decoded[count++] = entry;
                        position += chunkLength;
                        if(position < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }

                        packed = "";
                        packedLength = "".length();
                        chunkLength = 16;
                        position = -1;
                }

                key = 67;
                ++position;
                chunk = packed.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }

    public Section4() {
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Section3 getHeader() {
        return this.header;
    }

    public void setHeader(Section3 header) {
        this.header = header;
    }

    public Block3 getBlock() {
        return this.block;
    }

    public void setBlock(Block3 block) {
        this.block = block;
    }

    public byte[] serialize(String indent, String encoding, String stringtable) {
        // A non-null cache enables the attribute, the blank line and the block. The header and
        // closing tag are written either way.
        String[] flags = BaseElement.getStringCache();
        XmlWriter writer = new XmlWriter(encoding, stringtable);
        writer.writeIndented((new StringBuilder()).append(indent).append(keys[5]).toString());
        if(flags != null) {
            if(this.value != null) {
                // A null value leaves the attribute out entirely rather than writing it empty.
                writer.writeAttribute(keys[2], this.value);
            }

            writer.writeBlankLine(this.modified);
            // The block is serialized without a null check, so a block must be set whenever the
            // cache is non-null.
            writer.writeRawBytes(this.block.serialize(indent, encoding + "", stringtable));
            if(flags == null) {
                return writer.getOutput();
            }
        }

        if(this.header != null) {
            writer.writeRawBytes(this.header.render(indent, encoding + "", stringtable));
        }

        // The name written here is tagName (keys[4]).
        writer.writeOpenTag((new StringBuilder()).append(indent).append(keys[4]).toString());
        return writer.getOutput();
    }

    public static Section4 parse(Node node, int index) throws XmlException {
        String[] flags = BaseElement.getStringCache();
        Section4 section = new Section4();
        section.setNode(node);
        section.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        // Only whether the attribute named keys[3] exists is checked here. When it does, the
        // stored value is read from the attribute named keys[2], which must then also be present.
        Node attribute = attributes.getNamedItem(keys[3]);
        Node source;
        if(flags == null) {
            source = attribute;
        } else {
            if(attribute != null) {
                section.setValue(attributes.getNamedItem(keys[2]).getNodeValue());
            }

            source = node;
        }

        // With a non-null cache the children are those of the element itself.
        NodeList children = source.getChildNodes();

        for(int i = 0; i < children.getLength(); ++i) {
            // Without the flags no child is examined.
            if(flags == null) {
                break;
            }

            // Non-element children have no local name and are skipped.
            String localName = children.item(i).getLocalName();
            if(localName == null) {
                continue;
            }

            // The two checks are independent ifs. A repeated child name replaces the earlier
            // value.
            if(localName.equals(keys[1])) {
                section.setBlock(Block3.parse(children.item(i), index));
            }

            if(children.item(i).getLocalName().equals(keys[0])) {
                section.setHeader(Section3.parse(children.item(i), index));
            }
        }

        // This counts all child nodes, not only matched elements. An element holding only
        // whitespace text therefore passes, but a completely empty one throws with message
        // keys[6].
        if(children.getLength() == 0) {
            throw new XmlException(keys[6]);
        }

        return section;
    }
}
