/*
 * An XML element model that parse builds from a DOM node and toBytes writes back out as bytes.
 * parse walks the child elements and stores each recognised child in a list or a single field,
 * chosen by its local name. It also appends to tags the order in which child names, or
 * name-plus-key entries for items, refs and lines, first appeared. The setters and most list
 * getters also append to tags. toBytes walks tags in order, writes the content whose name an entry
 * matches, and then writes whatever is still unwritten. When RuntimeFlags.getMode() returns
 * non-null, tags are left alone, parse stores no children and toBytes writes only the footnote.
 */
package pl.com.galmelix.xml.element5;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.parts.BlockElement;
import pl.com.galmelix.xml.parts.Container;
import pl.com.galmelix.xml.parts.GroupElement;
import pl.com.galmelix.xml.parts.RefElement;
import pl.com.galmelix.xml.parts.SectionElement;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

/**
 * Holds every child of one element, plus the ordered tags list that decides where each child is
 * written by toBytes.
 */
public class ElementNode extends XmlNodeBase {

    /**
     * Filled from STRINGS[15] in the static initializer; toBytes uses the same entry for the
     * closing tag it writes.
     */
    public static final String CLOSE_TAG;
    /**
     * Untyped list, but toBytes casts every element to ItemElement, so it must hold only
     * ItemElement instances.
     */
    private ArrayList items = new ArrayList();
    /**
     * parse adds GroupElement when ver is 1 and GroupRecord otherwise; toBytes writes GroupRecord
     * entries as such and casts every other entry to GroupElement.
     */
    private ArrayList groups = new ArrayList();
    private ArrayList<SectionElement> sections = new ArrayList<SectionElement>();
    private ArrayList<BlockElement> blocks = new ArrayList<BlockElement>();
    private ArrayList<RefElement> refs = new ArrayList<RefElement>();
    private ArrayList<Container> lines = new ArrayList<Container>();
    private Header header = null;
    private TagElement footer = null;
    private Single meta = null;
    private MetaBlock options = null;
    private XmlEntry summary = null;
    private Item table = null;
    private Group2 layout = null;
    private ListBlock footnote = null;
    /**
     * Ordered, duplicate-free record that toBytes replays. Each entry is either a plain child name
     * or a name prefix joined to an item id, ref target index or line id.
     */
    private ArrayList<String> tags = new ArrayList<String>();
    /**
     * Fixed-position name table, read only by index after the static initializer fills it.
     */
    private static final String[] STRINGS;

    static {
        // The table has 30 slots. The second unpack starts at the slot count the first one
        // returned, so the two results sit back to back.
        String[] table = new String[30];
        int count = unpack("", 45, table, 0);
        unpack("", 84, table, count);
        STRINGS = table;
        // Must run after STRINGS is assigned, because it reads from the finished table.
        CLOSE_TAG = STRINGS[15];
    }

    // splits a packed string into its length-prefixed segments and decodes each one into the table
    private static int unpack(String packed, int key, String[] table, int count) {
        int length = packed.length();
        int segmentLength = '\u0017';
        int pos = -1;
        while (true) {
            // pos starts at -1 so this increment skips the length char. For the first segment it
            // lands on 0, so that segment covers chars 0 to 22 and pos then becomes 23.
            pos++;
            table[count++] = decode(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            // Once pos reaches the end, the next free slot is returned so a second call can
            // continue filling the same table.
            if (pos >= length) {
                return count;
            }
            segmentLength = packed.charAt(pos);
        }
    }

    /**
     * XORs each char with key XOR a mask chosen by position in a repeating cycle of seven.
     * Position 8 uses pos % 7 = 1, so mask 1, and with key 45 that char is XORed with 44.
     */
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 58;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 35;
                    break;
            }
            // Because XOR undoes itself, running the same key and mask over the output would give
            // back the input.
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        // Interning makes equal decoded names share one String instance.
        return new String(chars).intern();
    }

    /**
     * Returns the live list, so outside changes directly alter the order toBytes follows.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public Item getTable() {
        return table;
    }

    /**
     * Outside a mode, setting the table records STRINGS[9] once; the contains check keeps repeated
     * calls from adding duplicates.
     */
    public void setTable(Item table) {
        String mode = RuntimeFlags.getMode();
        this.table = table;
        if(mode == null && !tags.contains(STRINGS[9])) {
            tags.add(STRINGS[9]);
        }
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Replaces the whole list but records only the plain name, not per-item keys. toBytes then
     * writes any item whose key is absent from tags in its catch-up pass.
     */
    public void setItems(ArrayList items) {
        String mode = RuntimeFlags.getMode();
        this.items = items;
        if(mode == null && !tags.contains(STRINGS[8])) {
            tags.add(STRINGS[8]);
        }
    }

    /**
     * Outside a mode, records STRINGS[8] in tags and copies items into a typed array sized to
     * items.size().
     */
    public ItemElement[] getItemsArray() {
        String mode = RuntimeFlags.getMode();
        ArrayList list = tags;
        if(mode == null) {
            if(!tags.contains(STRINGS[8])) {
                tags.add(STRINGS[8]);
            }
            list = items;
        }
        return (ItemElement[]) list.toArray(new ItemElement[items.size()]);
    }

    /**
     * Outside a mode, returns the node's own list, so callers add to it directly. The call also
     * appends the name to tags if absent, so even a read can extend tags.
     */
    public ArrayList getGroups() {
        String mode = RuntimeFlags.getMode();
        ArrayList list = tags;
        if(mode == null) {
            if(!tags.contains(STRINGS[25])) {
                tags.add(STRINGS[25]);
            }
            list = groups;
        }
        return list;
    }

    public void setGroups(ArrayList groups) {
        String mode = RuntimeFlags.getMode();
        this.groups = groups;
        if(mode == null && !tags.contains(STRINGS[25])) {
            tags.add(STRINGS[25]);
        }
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        String mode = RuntimeFlags.getMode();
        this.header = header;
        if(mode == null && !tags.contains(STRINGS[0])) {
            tags.add(STRINGS[0]);
        }
    }

    public TagElement getFooter() {
        return footer;
    }

    /**
     * Unlike the other setters, the tag is recorded before the field is assigned; the end state is
     * the same.
     */
    public void setFooter(TagElement footer) {
        String mode = RuntimeFlags.getMode();
        if(mode == null && !tags.contains(STRINGS[27])) {
            tags.add(STRINGS[27]);
        }
        this.footer = footer;
    }

    public XmlEntry getSummary() {
        return summary;
    }

    public void setSummary(XmlEntry summary) {
        String mode = RuntimeFlags.getMode();
        this.summary = summary;
        if(mode == null && !tags.contains(STRINGS[26])) {
            tags.add(STRINGS[26]);
        }
    }

    /**
     * Like getGroups, a read registers STRINGS[23] in tags and hands back the live sections list.
     */
    public ArrayList<SectionElement> getSections() {
        String mode = RuntimeFlags.getMode();
        ArrayList list = tags;
        if(mode == null) {
            if(!tags.contains(STRINGS[23])) {
                tags.add(STRINGS[23]);
            }
            list = sections;
        }
        return list;
    }

    public void setSections(ArrayList<SectionElement> sections) {
        String mode = RuntimeFlags.getMode();
        this.sections = sections;
        if(mode == null && !tags.contains(STRINGS[23])) {
            tags.add(STRINGS[23]);
        }
    }

    public ArrayList<BlockElement> getBlocks() {
        String mode = RuntimeFlags.getMode();
        ArrayList list = tags;
        if(mode == null) {
            if(!tags.contains(STRINGS[4])) {
                tags.add(STRINGS[4]);
            }
            list = blocks;
        }
        return list;
    }

    public void setBlocks(ArrayList<BlockElement> blocks) {
        String mode = RuntimeFlags.getMode();
        this.blocks = blocks;
        if(mode == null && !tags.contains(STRINGS[4])) {
            tags.add(STRINGS[4]);
        }
    }

    public ArrayList<RefElement> getRefs() {
        String mode = RuntimeFlags.getMode();
        ArrayList list = tags;
        if(mode == null) {
            if(!tags.contains(STRINGS[16])) {
                tags.add(STRINGS[16]);
            }
            list = refs;
        }
        return list;
    }

    public void setRefs(ArrayList<RefElement> refs) {
        String mode = RuntimeFlags.getMode();
        this.refs = refs;
        if(mode == null && !tags.contains(STRINGS[17])) {
            tags.add(STRINGS[16]);
        }
    }

    /**
     * Returns the live lines list outside a mode and records STRINGS[29] the first time it is
     * read.
     */
    public ArrayList<Container> getLines() {
        String mode = RuntimeFlags.getMode();
        ArrayList list = tags;
        if(mode == null) {
            if(!tags.contains(STRINGS[29])) {
                tags.add(STRINGS[29]);
            }
            list = lines;
        }
        return list;
    }

    public void setLines(ArrayList<Container> lines) {
        String mode = RuntimeFlags.getMode();
        this.lines = lines;
        if(mode == null && !tags.contains(STRINGS[29])) {
            tags.add(STRINGS[29]);
        }
    }

    public Single getMeta() {
        return meta;
    }

    public void setMeta(Single meta) {
        String mode = RuntimeFlags.getMode();
        this.meta = meta;
        if(mode == null && !tags.contains(STRINGS[5])) {
            tags.add(STRINGS[5]);
        }
    }

    public MetaBlock getOptions() {
        return options;
    }

    public void setOptions(MetaBlock options) {
        String mode = RuntimeFlags.getMode();
        this.options = options;
        if(mode == null && !tags.contains(STRINGS[24])) {
            tags.add(STRINGS[24]);
        }
    }

    public Group2 getLayout() {
        return layout;
    }

    public void setLayout(Group2 layout) {
        String mode = RuntimeFlags.getMode();
        this.layout = layout;
        if(mode == null && !tags.contains(STRINGS[10])) {
            tags.add(STRINGS[10]);
        }
    }

    public ListBlock getFootnote() {
        return footnote;
    }

    public void setFootnote(ListBlock footnote) {
        String mode = RuntimeFlags.getMode();
        this.footnote = footnote;
        if(mode == null && !tags.contains(STRINGS[18])) {
            tags.add(STRINGS[18]);
        }
    }

    /**
     * Writes the start tag, then the children in tag order, then every child not yet written, then
     * the closing tag. Children receive the same tab string, since tab+"" adds nothing.
     */
    public byte[] toBytes(String start, String tab, String line_break) {
        XmlWriter buf = new XmlWriter(tab, line_break);
        // valid comes from XmlNodeBase and is passed with the prefixed start name.
        buf.writePrefixed(start+STRINGS[22], valid);
        // each flag is set once its part was written in tag order, so it is not written again afterwards
        boolean flag = false;
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag4 = false;
        boolean flag5 = false;
        boolean flag6 = false;
        boolean flag7 = false;
        boolean flag8 = false;
        boolean flag9 = false;
        boolean flag10 = false;
        boolean flag14 = false;
        String mode = RuntimeFlags.getMode();
        // with a mode set only the footnote is written
        if(mode == null) {
            // Tags are visited in insertion order, so a child recorded earlier in tags is written
            // earlier in the output.
            for(String tag : tags) {
                if(tag.startsWith(STRINGS[3])) {
                    // For a keyed item entry, only items whose prefix plus id equals the tag,
                    // ignoring case, are written here. Other items wait for the catch-up loop
                    // below.
                    for(int i = 0; i < items.size(); i++) {
                        ItemElement item = (ItemElement) items.get(i);
                        boolean flag15 = tag.equalsIgnoreCase(STRINGS[8] + item.getChild().getId());
                        if(flag15)
                            buf.writeRawBytes(((ItemElement) items.get(i)).serialize(start, tab+"", line_break));
                    }
                } else if(tag.equals(STRINGS[1])) {
                    // The first entry matching the groups name writes all groups at once. flag8
                    // then stops the catch-up pass from writing them again.
                    for(int i = 0; i < groups.size(); i++) {
                        boolean flag15 = groups.get(i) instanceof GroupRecord;
                        if(flag15)
                            buf.writeRawBytes(((GroupRecord) groups.get(i)).serialize(start, tab+"", line_break));
                        else
                            buf.writeRawBytes(((GroupElement) groups.get(i)).serialize(start, tab+"", line_break));
                    }
                    flag8 = true;
                } else if(tag.equals(STRINGS[12])) {
                    for(int i = 0; i < sections.size(); i++) {
                        buf.writeRawBytes(sections.get(i).encode(start, tab+"", line_break));
                    }
                    flag9 = true;
                } else if(tag.equals(STRINGS[14])) {
                    for(int i = 0; i < blocks.size(); i++) {
                        buf.writeRawBytes(blocks.get(i).encode(start, tab+"", line_break));
                    }
                    flag10 = true;
                } else if(tag.startsWith(STRINGS[16])) {
                    // Refs are keyed by target index. With tags holding the ref prefix plus 3,
                    // only refs whose target index is 3 are written at this point.
                    for(int i = 0; i < refs.size(); i++) {
                        RefElement ref = refs.get(i);
                        boolean flag15 = tag.equalsIgnoreCase(STRINGS[16] + ref.getTarget().getIndex());
                        if(flag15)
                            buf.writeRawBytes(ref.encode(start, tab+"", line_break));
                    }
                } else if(tag.startsWith(STRINGS[28])) {
                    // Each line is matched on prefix plus its info name; lines that match no entry
                    // are left to the catch-up loop.
                    for(int i = 0; i < lines.size(); i++) {
                        Container line = lines.get(i);
                        String id = line.getInfo().getName();
                        boolean flag15 = tag.equalsIgnoreCase(STRINGS[29] + id);
                        if(flag15)
                            buf.writeRawBytes(line.encode(start, tab+"", line_break));
                    }
                } else if(tag.equals(STRINGS[19])) {
                    // The flag is set even when header is null, so the catch-up step skips it; it
                    // has nothing to write anyway.
                    if(header != null)
                        buf.writeRawBytes(header.encode(start, tab+"", line_break));
                    flag = true;
                } else if(tag.equals(STRINGS[27])) {
                    if(footer != null)
                        buf.writeRawBytes(footer.serialize(start, tab+"", line_break));
                    flag2 = true;
                } else if(tag.equals(STRINGS[7])) {
                    if(meta != null)
                        buf.writeRawBytes(meta.serialize(start, tab+"", line_break));
                    flag3 = true;
                } else if(tag.equals(STRINGS[13])) {
                    if(options != null)
                        buf.writeRawBytes(options.encode(start, tab+"", line_break));
                    flag4 = true;
                } else if(tag.equals(STRINGS[11])) {
                    if(summary != null)
                        buf.writeRawBytes(summary.encode(start, tab+"", line_break));
                    flag5 = true;
                } else if(tag.equals(STRINGS[21])) {
                    if(table != null)
                        buf.writeRawBytes(table.toBytes(start, tab+"", line_break));
                    flag6 = true;
                } else if(tag.equals(STRINGS[6])) {
                    if(layout != null)
                        buf.writeRawBytes(layout.serialize(start, tab+"", line_break));
                    flag7 = true;
                } else if(tag.equals(STRINGS[2])) {
                    if(footnote != null)
                        buf.writeRawBytes(footnote.encode(start, tab+"", line_break));
                    flag14 = true;
                }
            }
            // Catch-up pass: items whose prefix-plus-id key is absent from tags are written after
            // all tag-driven output, in list order. With ids a1 and b2 and only the key for a1 in
            // tags, a1 was written in tag order and b2 is written here.
            for(int i = 0; i < items.size(); i++) {
                ItemElement item = (ItemElement) items.get(i);
                boolean flag15 = tags.contains(STRINGS[8]+item.getChild().getId());
                if(!flag15)
                    buf.writeRawBytes(((ItemElement) items.get(i)).serialize(start, tab+"", line_break));
            }
            // Same catch-up rule for refs, using the prefix plus target index as the key.
            for(int i = 0; i < refs.size(); i++) {
                RefElement ref = refs.get(i);
                boolean flag15 = tags.contains(STRINGS[16]+ref.getTarget().getIndex());
                if(!flag15)
                    buf.writeRawBytes(ref.encode(start, tab+"", line_break));
            }
            // Catch-up for lines uses getId() to build the key checked against tags.
            for(int i = 0; i < lines.size(); i++) {
                Container line = lines.get(i);
                boolean flag15 = tags.contains(STRINGS[29]+line.getId());
                if(!flag15)
                    buf.writeRawBytes(line.encode(start, tab+"", line_break));
            }
            // A whole list is written here only if no tag entry already wrote it during the
            // ordered pass.
            if(!flag8) {
                for(int i = 0; i < groups.size(); i++) {
                    boolean flag15 = groups.get(i) instanceof GroupRecord;
                    if(flag15)
                        buf.writeRawBytes(((GroupRecord) groups.get(i)).serialize(start, tab+"", line_break));
                    else
                        buf.writeRawBytes(((GroupElement) groups.get(i)).serialize(start, tab+"", line_break));
                }
            }
            if(!flag9) {
                for(int i = 0; i < sections.size(); i++) {
                    buf.writeRawBytes(sections.get(i).encode(start, tab+"", line_break));
                }
            }
            if(!flag10) {
                for(int i = 0; i < blocks.size(); i++) {
                    buf.writeRawBytes(blocks.get(i).encode(start, tab+"", line_break));
                }
            }
            // Each single child is written at most once: either in tag order or here if it is set
            // and its tag never appeared.
            if(!flag && header != null)
                buf.writeRawBytes(header.encode(start, tab+"", line_break));
            if(!flag2 && footer != null)
                buf.writeRawBytes(footer.serialize(start, tab+"", line_break));
            if(!flag3 && meta != null)
                buf.writeRawBytes(meta.serialize(start, tab+"", line_break));
            if(!flag4 && options != null)
                buf.writeRawBytes(options.encode(start, tab+"", line_break));
            if(!flag5 && summary != null)
                buf.writeRawBytes(summary.encode(start, tab+"", line_break));
            if(!flag6 && table != null)
                buf.writeRawBytes(table.toBytes(start, tab+"", line_break));
            if(!flag7 && layout != null)
                buf.writeRawBytes(layout.serialize(start, tab+"", line_break));
        }
        // Outside the mode block, so the footnote is written in both modes unless the ordered pass
        // already wrote it.
        if(!flag14 && footnote != null)
            buf.writeRawBytes(footnote.encode(start, tab+"", line_break));
        // Closes the element with STRINGS[15], the same value held in CLOSE_TAG.
        buf.writeOpenTag(start+STRINGS[15]);
        return buf.getOutput();
    }

    /**
     * Creates a node bound to the DOM node and to ver. Every child parse receives ver, and ver
     * also picks the group type.
     */
    public static ElementNode parse(Node n, int ver) throws XmlException {
        ElementNode node = new ElementNode();
        node.setNode(n);
        node.setIndex(ver);
        NodeList nodes = n.getChildNodes();
        String mode = RuntimeFlags.getMode();
        for(int i = 0; i < nodes.getLength(); i++) {
            // Per DOM, getLocalName is null for non-element children such as text, so the null
            // check below skips them.
            String tagName = nodes.item(i).getLocalName();
            if(mode != null) {
                // with a mode set only the first child's name is compared and no child is parsed
                tagName.equals(STRINGS[8]);
                break;
            }
            if(tagName!=null) {
                tagName = nodes.item(i).getLocalName();
                // Each item is recorded under the prefix plus its child id, giving toBytes a
                // per-item position.
                if(tagName.equals(STRINGS[8])) {
                    ItemElement item = ItemElement.parse(nodes.item(i),ver);
                    node.items.add(item);
                    if(!node.tags.contains(STRINGS[8])) {
                        node.tags.add(STRINGS[8]+item.getChild().getId());
                    }
                } else if(tagName.equals(STRINGS[25])) {
                    // Version 1 documents use GroupElement; every other version uses GroupRecord,
                    // and both go into the same list.
                    if(ver == 1) {
                        GroupElement item = GroupElement.parse(nodes.item(i),ver);
                        node.groups.add(item);
                    } else {
                        GroupRecord item = GroupRecord.parse(nodes.item(i),ver);
                        node.groups.add(item);
                    }
                    if(!node.tags.contains(STRINGS[25])) {
                        node.tags.add(STRINGS[25]);
                    }

                } else if(tagName.equals(STRINGS[23])) {
                    SectionElement item = SectionElement.parse(nodes.item(i),ver);
                    node.sections.add(item);
                    if(!node.tags.contains(STRINGS[23])) {
                        node.tags.add(STRINGS[23]);
                    }
                } else if(tagName.equals(STRINGS[4])) {
                    BlockElement item = BlockElement.parse(nodes.item(i),ver);
                    node.blocks.add(item);
                    if(!node.tags.contains(STRINGS[4])) {
                        node.tags.add(STRINGS[4]);
                    }
                } else if(tagName.equals(STRINGS[16])) {
                    RefElement item = RefElement.parse(nodes.item(i),ver);
                    node.refs.add(item);
                    // Many refs can share one tags entry when their target index repeats; all of
                    // them are written at that entry's position.
                    if(!node.tags.contains(STRINGS[16]+item.getTarget().getIndex())) {
                        node.tags.add(STRINGS[16]+item.getTarget().getIndex());
                    }
                } else if(tagName.equals(STRINGS[29])) {
                    Container item = Container.parse(nodes.item(i),ver);
                    node.lines.add(item);
                    // A line without an id gets one derived from its content by
                    // KeyInfoBuilder.createId, so it can still be keyed in tags.
                    String id = "";
                    if(item.getId()==null || item.getId().length()<=0) {
                        id = KeyInfoBuilder.createId(item.getContent());
                    } else {
                        id = item.getId();
                    }
                    if(!node.tags.contains(STRINGS[29]+id)) {
                        node.tags.add(STRINGS[29]+id);
                    }
                } else if(tagName.equals(STRINGS[0])) {
                    Header header = Header.parse(nodes.item(i), ver);
                    // setHeader has already recorded STRINGS[0] outside a mode, so the contains
                    // check below leaves a single entry.
                    node.setHeader(header);
                    if(!node.tags.contains(STRINGS[0])) {
                        node.tags.add(STRINGS[0]);
                    }
                } else if(tagName.equals(STRINGS[27])) {
                    TagElement footer = TagElement.parse(nodes.item(i), ver);
                    // setFooter has already added STRINGS[27], so the following check finds it and
                    // adds nothing.
                    node.setFooter(footer);
                    if(!node.tags.contains(STRINGS[27])) {
                        node.tags.add(STRINGS[27]);
                    }
                } else if(tagName.equals(STRINGS[5])) {
                    Single meta = Single.parse(nodes.item(i),ver);
                    node.setMeta(meta);
                    if(!node.tags.contains(STRINGS[5])) {
                        node.tags.add(STRINGS[5]);
                    }
                } else if(tagName.equals(STRINGS[24])) {
                    MetaBlock options = MetaBlock.parse(nodes.item(i),ver);
                    node.setOptions(options);
                    if(!node.tags.contains(STRINGS[24])) {
                        node.tags.add(STRINGS[24]);
                    }
                } else if(tagName.equals(STRINGS[26])) {
                    XmlEntry entry = XmlEntry.parse(nodes.item(i),ver);
                    node.setSummary(entry);
                    if(!node.tags.contains(STRINGS[26])) {
                        node.tags.add(STRINGS[26]);
                    }
                } else if(tagName.equals(STRINGS[9])) {
                    Item table = Item.parse(nodes.item(i),ver);
                    // As with the other single children, the setter records the tag first and the
                    // check below only prevents a duplicate.
                    node.setTable(table);
                    if(!node.tags.contains(STRINGS[9])) {
                        node.tags.add(STRINGS[9]);
                    }
                } else if(tagName.equals(STRINGS[10])) {
                    Group2 layout = Group2.parse(nodes.item(i),ver);
                    node.setLayout(layout);
                    if(!node.tags.contains(STRINGS[10])) {
                        node.tags.add(STRINGS[10]);
                    }
                } else if(tagName.equals(STRINGS[18])) {
                    ListBlock footnote = ListBlock.parse(nodes.item(i),ver);
                    node.setFootnote(footnote);
                    if(!node.tags.contains(STRINGS[18])) {
                        node.tags.add(STRINGS[18]);
                    }
                } else {
                    // Unrecognised children keep no content; only their local name is recorded
                    // once in tags.
                    boolean flag = !node.tags.contains(nodes.item(i).getLocalName());
                    if(flag)
                        node.tags.add(nodes.item(i).getLocalName());
                }
            }
        }
        // The returned node's tags reflect first-appearance order of the children, plus any names
        // the setters added.
        return node;
    }
}
