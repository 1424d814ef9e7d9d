/*
 * Holds the parsed children of one XML element as six typed parts: text, image, table, link,
 * footer and note. parse builds an instance from a DOM node by matching each child element's local
 * name against the decoded name table in keys and handing that child to the matching type's own
 * parse. serialize writes the parts back through an XmlWriter in a fixed order, whatever order
 * they were read in, and splices in each child's bytes. Both methods read
 * BaseElement.getStringCache() first. When it is null, serialize leaves out image, table, link and
 * footer, and parse looks at only the first child.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Block3 extends NodeHolder {

    /**
     * Must be set before serialize runs, because serialize calls it without a null check.
     */
    private SigningTime2 text = null;
    private Link2 link = null;
    private Block2 footer = null;
    private Page note = null;
    private ElementCollection image = null;
    private ItemList3 table = null;
    /**
     * Assigned from keys[2] at the end of the static initializer, and it is the same name
     * serialize passes to writeOpenTag last.
     */
    public static final String tagName;
    /**
     * Element names used by parse to match children and by serialize to write tags, indexed 0 to
     * 7.
     */
    private static final String[] keys;

    // Decodes the table of element names.
    static {
        // Holds eight slots, one per decoded entry, and count is the index of the next free slot.
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each chunk's length is stored as a char just before it. The first length is given here,
        // and position starts at -1 so that the first ++position lands on 0.
        char chunkLength = 25;
        int position = -1;

        outer:
        while(true) {
            // Chunks from the first packed string are XORed with this key. Chunks from the second
            // string use 86, set further down.
            int key = 94;
            ++position;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;

            while(true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;

                do {
                    byte mask;
                    // The mask cycles through seven values by character index, so characters 0 and
                    // 7 share a mask. Each character is XORed with both the key and the mask.
                    switch(charIndex % 7) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 83;
                            break;
                        case 2:
                            mask = 84;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 121;
                            break;
                        case 5:
                            mask = 3;
                            break;
                        default:
                            mask = 106;
                    }

                    chars[charIndex] = (char)(chars[charIndex] ^ key ^ mask);
                    ++charIndex;
                } while(charIndex < chars.length);

                // Interning gives one shared instance per name, so equal entries in keys are the
                // same String object.
                String entry = (new String(chars)).intern();
                // Mode is -1 while the first packed string is being read and 0 for the second. The
                // default branch either continues with the next chunk or switches to the second
                // string with a fresh length and position.
                switch(mode) {
                    case 0:
                        decoded[count++] = entry;
                        position += chunkLength;
                        // The final fields are assigned only here, once the second string runs
                        // out. Every other path either loops again or reads the next length char.
                        if(position >= packedLength) {
                            keys = decoded;
                            tagName = keys[2];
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
                        chunkLength = 24;
                        position = -1;
                }

                // Example: with a chunk length of 25, a chunk covers positions 0 to 24. The next
                // length char sits at 25, and ++position moves the next chunk's start to 26.
                key = 86;
                ++position;
                chunk = packed.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }

    public Block3() {
    }

    public Link2 getLink() {
        return this.link;
    }

    public void setLink(Link2 link) {
        this.link = link;
    }

    public Block2 getFooter() {
        return this.footer;
    }

    public void setFooter(Block2 footer) {
        this.footer = footer;
    }

    public Page getNote() {
        return this.note;
    }

    public void setNote(Page note) {
        this.note = note;
    }

    public ElementCollection getImage() {
        return this.image;
    }

    public void setImage(ElementCollection image) {
        this.image = image;
    }

    public SigningTime2 getText() {
        return this.text;
    }

    public void setText(SigningTime2 text) {
        this.text = text;
    }

    public ItemList3 getTable() {
        return this.table;
    }

    public void setTable(ItemList3 table) {
        this.table = table;
    }

    public byte[] serialize(String indent, String encoding, String stringtable) {
        // When the cache is null, only text and note are written between the opening and closing
        // tags.
        String[] flags = BaseElement.getStringCache();
        XmlWriter writer = new XmlWriter(encoding, stringtable);
        writer.writePrefixed((new StringBuilder()).append(indent).append(keys[3]).toString(), this.modified);
        // Text is always written first and has no null check, unlike the parts that follow it.
        writer.writeRawBytes(this.text.serialize(indent, encoding + "", stringtable));
        // The optional parts follow in the order image, table, link, footer. Each one is skipped
        // when its field is null.
        if(flags != null && this.image != null) {
            writer.writeRawBytes(this.image.write(indent, encoding + "", stringtable));
        }

        if(flags != null && this.table != null) {
            writer.writeRawBytes(this.table.serialize(indent, encoding + "", stringtable));
        }

        if(flags != null && this.link != null) {
            writer.writeRawBytes(this.link.serialize(indent, encoding + "", stringtable));
        }

        if(flags != null && this.footer != null) {
            writer.writeRawBytes(this.footer.render(indent, encoding + "", stringtable));
        }

        // Note depends only on itself being set, so it is written even when the cache is null.
        if(this.note != null) {
            writer.writeRawBytes(this.note.serialize(indent, encoding + "", stringtable));
        }

        // The tag passed here is tagName (keys[2]), while the element begins with keys[3] from
        // writePrefixed.
        writer.writeOpenTag((new StringBuilder()).append(indent).append(keys[2]).toString());
        return writer.getOutput();
    }

    public static Block3 parse(Node node, int index) throws XmlException {
        Block3 block = new Block3();
        block.setNode(node);
        block.setIndex(index);
        // The result is read once and decides which branch every child takes during this call.
        String[] flags = BaseElement.getStringCache();
        NodeList children = node.getChildNodes();

        // The loop covers all child nodes, including text and comment nodes, not just elements.
        for(int i = 0; i < children.getLength(); ++i) {
            String localName = children.item(i).getLocalName();
            if(flags == null) {
                // Without the flags only the first child is examined.
                if(localName.equals(keys[7])) {
                    block.setNote(Page.fromNode(children.item(i), index));
                }

                break;
            }

            // The DOM returns a null local name for non-element children such as text nodes, so
            // those are skipped before any name comparison.
            if(localName == null) {
                continue;
            }

            // Each child matches at most one name in this chain. If a name repeats, the later
            // child replaces the earlier one through its setter.
            if(localName.equals(keys[7])) {
                SigningTime2 signingTime = SigningTime2.parse(children.item(i), index);
                block.setText(signingTime);
            } else if(children.item(i).getLocalName().equals(keys[4])) {
                ElementCollection collection = ElementCollection.parse(children.item(i), index);
                block.setImage(collection);
            } else if(children.item(i).getLocalName().equals(keys[5])) {
                ItemList3 itemList = ItemList3.parse(children.item(i), index);
                block.setTable(itemList);
            } else if(children.item(i).getLocalName().equals(keys[0])) {
                Link2 linkElement = Link2.parse(children.item(i), index);
                block.setLink(linkElement);
            } else if(children.item(i).getLocalName().equals(keys[6])) {
                Block2 footerBlock = Block2.parse(children.item(i), index);
                block.setFooter(footerBlock);
            } else if(children.item(i).getLocalName().equals(keys[1])) {
                Page page = Page.fromNode(children.item(i), index);
                block.setNote(page);
            }
        }

        return block;
    }
}
