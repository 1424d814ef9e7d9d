/*
 * Holds the parsed children of one XML element, grouped by kind into typed lists and single-valued
 * fields, and writes them back out as bytes. parse walks a DOM node's child elements and matches
 * each local name against entries of a string table built at class load. It hands each child to
 * its type's own parse or fromNode and records a name in processedNames the first time a kind or
 * keyed entry is seen. Setters and several list getters append to that same list, and render
 * replays it to emit children in recorded order before writing whatever remains. When
 * Part.getFlags() returns non-null, parse reads no children and render writes only extras between
 * the wrapping tags.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.entries.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.element4.ContentNode;
import pl.com.galmelix.xml.element4.ElementGroup;
import pl.com.galmelix.xml.element4.FrameNode;
import pl.com.galmelix.xml.element4.SignedRequest;

/**
 * Instances are filled by parse or by setters and then read by render. The only ordering link
 * between the two is processedNames, so any call that appends to it changes the order of the
 * output.
 */
public class TemplateBlock extends XmlNodeBase {
    /**
     * Set from table slot 16 during class initialisation; render writes the same slot last.
     */
    public static final String elementName;

    /**
     * Every lookup in this class uses a fixed slot number, so the order of the decoded entries
     * must not change.
     */
    private static final String[] stringTable;
    /**
     * Raw list of AttachmentList values; render and getEntries cast each element, so any other
     * type stored through setAttributes fails with ClassCastException when it is used.
     */
    private ArrayList attributes = new ArrayList();
    /**
     * Holds ItemParser or ElementGroup values; render writes any element that is not an ItemParser
     * as an ElementGroup.
     */
    private ArrayList items = new ArrayList();

    private ArrayList<FrameNode> blocks = new ArrayList<FrameNode>();
    private ArrayList<ContentNode> rows = new ArrayList<ContentNode>();

    /**
     * Each entry is matched in render by its descriptor id appended to a fixed prefix.
     */
    private ArrayList<ArchiveTimeStampEntry> groups = new ArrayList<ArchiveTimeStampEntry>();
    /**
     * Each entry is matched in render by its name appended to a fixed prefix.
     */
    private ArrayList<SignedRequest> refs = new ArrayList<SignedRequest>();

    private Reference header = null;

    private Article footer = null;
    private Section3 body = null;
    private Document3 trailer = null;

    private NamedElement notes = null;

    private Entry meta = null;

    private NamedGroup options = null;

    private Caption extras = null;

    /**
     * Ordered record of which child kinds, or which keyed entries, were seen or set. render walks
     * it front to back, so it decides output order. Entries are appended only when absent, which
     * keeps fixed kind names unique.
     */
    private ArrayList<String> processedNames = new ArrayList<String>();

    static {
        // Decodes the string table from two length-prefixed, XOR-masked blocks
        String[] strings = new String[30];
        // Index of the next free slot in strings, advanced once per decoded chunk.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk of each block has a fixed length; each later length is read from
        // the data itself.
        int chunkLength = 25;
        // Starts at -1 so the pre-increment lands on 0 for the first chunk; on later passes the
        // same increment steps over the length character just read.
        int position = -1;
        int key = 96;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The per-character mask cycles through seven values by position modulo 7 and is
                // combined with the block key, so equal input characters at different positions
                // decode differently.
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets the names be compared by reference as well as by equals.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // position now points just past the chunk; if data remains, the character there gives
            // the next chunk's length as its numeric char value.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Two blocks are decoded in sequence; the switch below resets position and sets the
            // second block's key and first chunk length.
            if (secondPart)
                break;
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 23;
            position = -1;
            key = 27;
        }
        stringTable = strings;
        elementName = stringTable[16];
    }

    public ArrayList<String> getProcessedNames() {
        return processedNames;
    }

    public Entry getMeta() {
        return meta;
    }

    public void setMeta(Entry meta) {
        // Like every setter here, it records this kind's name once, and only when Part.getFlags()
        // is null. A kind set later than others therefore renders after them in the first pass of
        // render.
        this.meta = meta;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[7]) ^ true)
                processedNames.add(stringTable[7]);
    }

    /**
     * Returns the live list, so edits through it show up in render without recording any name.
     */
    public ArrayList getAttributes() {
        return attributes;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * are rendered.
     */
    public void setAttributes(ArrayList attributes) {
        this.attributes = attributes;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[11]) ^ true)
                processedNames.add(stringTable[11]);
    }

    public AttachmentList[] getEntries() {
        // when runtime flags are set, the processed names list is converted instead
        ArrayList list = processedNames;
        if (Part.getFlags() == null) {
            if (processedNames.contains(stringTable[11]) ^ true)
                processedNames.add(stringTable[11]);
            list = attributes;
        }
        // The target array is sized from attributes; toArray allocates a larger one if the chosen
        // list holds more elements.
        return (AttachmentList[]) list.toArray(new AttachmentList[attributes.size()]);
    }

    public ArrayList getItems() {
        // This getter has a side effect: with flags null it may append to processedNames. Calling
        // it can therefore change where items appear in the output.
        ArrayList list = processedNames;
        if (Part.getFlags() == null) {
            if (processedNames.contains(stringTable[26]) ^ true)
                processedNames.add(stringTable[9]);
            list = items;
        }
        return list;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[9]) ^ true)
                processedNames.add(stringTable[9]);
    }

    public Reference getHeader() {
        return header;
    }

    public void setHeader(Reference header) {
        this.header = header;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[4]) ^ true)
                processedNames.add(stringTable[4]);
    }

    public Article getFooter() {
        return footer;
    }

    public void setFooter(Article footer) {
        // The name is recorded before the field is assigned; the order has no effect on render
        // because both happen before it runs.
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[1]) ^ true)
                processedNames.add(stringTable[1]);
        this.footer = footer;
    }

    public NamedElement getNotes() {
        return notes;
    }

    public void setNotes(NamedElement notes) {
        this.notes = notes;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[24]) ^ true)
                processedNames.add(stringTable[24]);
    }

    public ArrayList<FrameNode> getBlocks() {
        // Same pattern as getItems: the first call with flags null records the blocks name, so
        // blocks render at that point in the first pass instead of in the later sweep.
        ArrayList list = processedNames;
        if (Part.getFlags() == null) {
            if (processedNames.contains(stringTable[13]) ^ true)
                processedNames.add(stringTable[13]);
            list = blocks;
        }
        return list;
    }

    public void setBlocks(ArrayList<FrameNode> blocks) {
        this.blocks = blocks;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[13]) ^ true)
                processedNames.add(stringTable[13]);
    }

    /**
     * With flags null this returns the rows list and may record its name; otherwise it returns
     * processedNames itself.
     */
    public ArrayList<ContentNode> getRows() {
        ArrayList list = processedNames;
        if (Part.getFlags() == null) {
            if (processedNames.contains(stringTable[22]) ^ true)
                processedNames.add(stringTable[22]);
            list = rows;
        }
        return list;
    }

    public void setRows(ArrayList<ContentNode> rows) {
        this.rows = rows;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[21]) ^ true)
                processedNames.add(stringTable[22]);
    }

    /**
     * Note that it records the bare prefix, which render's startsWith branch accepts but which
     * matches no entry's prefix-plus-id name.
     */
    public ArrayList<ArchiveTimeStampEntry> getGroups() {
        ArrayList list = processedNames;
        if (Part.getFlags() == null) {
            if (processedNames.contains(stringTable[18]) ^ true)
                processedNames.add(stringTable[18]);
            list = groups;
        }
        return list;
    }

    public void setGroups(ArrayList<ArchiveTimeStampEntry> groups) {
        this.groups = groups;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[18]) ^ true)
                processedNames.add(stringTable[18]);
    }

    public ArrayList<SignedRequest> getRefs() {
        ArrayList list = processedNames;
        if (Part.getFlags() == null) {
            if (processedNames.contains(stringTable[3]) ^ true)
                processedNames.add(stringTable[28]);
            list = refs;
        }
        return list;
    }

    public void setRefs(ArrayList<SignedRequest> refs) {
        this.refs = refs;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[28]) ^ true)
                processedNames.add(stringTable[28]);
    }

    public Section3 getBody() {
        return body;
    }

    public void setBody(Section3 body) {
        this.body = body;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[12]) ^ true)
                processedNames.add(stringTable[12]);
    }

    public Document3 getTrailer() {
        return trailer;
    }

    public void setTrailer(Document3 trailer) {
        this.trailer = trailer;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[15]) ^ true)
                processedNames.add(stringTable[5]);
    }

    public NamedGroup getOptions() {
        return options;
    }

    public void setOptions(NamedGroup options) {
        this.options = options;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[0]) ^ true)
                processedNames.add(stringTable[0]);
    }

    public Caption getExtras() {
        return extras;
    }

    public void setExtras(Caption extras) {
        this.extras = extras;
        if (Part.getFlags() == null)
            if (processedNames.contains(stringTable[10]) ^ true)
                processedNames.add(stringTable[10]);
    }

    /**
     * Builds the element in two passes. The first pass replays processedNames so children keep the
     * order they were parsed or set in. The second pass writes every child the first pass did not
     * cover. Each child writes its own bytes with the same tabs, tabstop and newline values.
     */
    public byte[] render(String tabs, String tabstop, String newline) {
        XmlWriter xmlWriter = new XmlWriter(tabstop, newline);
        // valid is inherited from XmlNodeBase and passed through unchanged.
        xmlWriter.writePrefixed(tabs + stringTable[20], valid);
        int[] flags = Part.getFlags();
        // These flags record which kinds the first pass wrote, so the sweep below skips them and
        // nothing is written twice.
        boolean metaRendered = false;
        boolean optionsRendered = false;
        boolean extrasRendered = false;
        boolean blocksRendered = false;

        boolean rowsRendered = false;
        boolean headerRendered = false;
        boolean footerRendered = false;
        boolean bodyRendered = false;
        boolean trailerRendered = false;
        boolean notesRendered = false;

        boolean itemsRendered = false;

        // with runtime flags set, only the extras element is written
        if (flags == null) {
            // first write children in the order in which their names were recorded
            Iterator pit = processedNames.iterator();
            while (pit.hasNext()) {
                String tagName = (String) pit.next();
                // Keyed names are tested with startsWith because each carries the entry's URI
                // after the fixed prefix. Only the attribute whose prefix-plus-URI equals the
                // name, ignoring case, is written here.
                if (tagName.startsWith(stringTable[11])) {
                    for (int index = 0; index < attributes.size(); index++) {
                        AttachmentList entry = (AttachmentList) attributes.get(index);
                        if (tagName.equalsIgnoreCase(stringTable[11] + entry.getAttachment().getUri()))
                            xmlWriter.writeRawBytes(((AttachmentList) attributes.get(index)).toBytes(tabs, tabstop + "", newline));
                    }
                } else if (tagName.equals(stringTable[9])) {
                    for (int i = 0; i < items.size(); i++) {
                        // The element type decides the encoder. parse stores ElementGroup when
                        // index is 1 and ItemParser otherwise.
                        if (items.get(i) instanceof ItemParser)
                            xmlWriter.writeRawBytes(((ItemParser) items.get(i)).encode(tabs, tabstop + "", newline));
                        else
                            xmlWriter.writeRawBytes(((ElementGroup) items.get(i)).encode(tabs, tabstop + "", newline));
                    }
                    // Lists are written whole on their first recorded name, and the flag stops the
                    // sweep from repeating them.
                    itemsRendered = true;
                } else if (tagName.equals(stringTable[13])) {
                    for (int index = 0; index < blocks.size(); index++) {
                        xmlWriter.writeRawBytes(blocks.get(index).loadBytes(tabs, tabstop + "", newline));
                    }
                    blocksRendered = true;
                } else if (tagName.equals(stringTable[22])) {
                    for (int index = 0; index < rows.size(); index++) {
                        xmlWriter.writeRawBytes(rows.get(index).loadBytes(tabs, tabstop + "", newline));
                    }
                    rowsRendered = true;
                } else if (tagName.startsWith(stringTable[18])) {
                    for (int index = 0; index < groups.size(); index++) {
                        ArchiveTimeStampEntry stamp = groups.get(index);
                        if (tagName.equalsIgnoreCase(stringTable[18] + stamp.getDescriptor().getId()))
                            xmlWriter.writeRawBytes(stamp.render(tabs, tabstop + "", newline));
                    }
                } else if (tagName.startsWith(stringTable[28])) {
                    // Refs are matched by getName(). parse may have recorded a label-based key
                    // instead when the name was empty, and such refs are then left to the sweep.
                    for (int i = 0; i < refs.size(); i++) {
                        SignedRequest request = refs.get(i);
                        String name = request.getName();
                        if (tagName.equalsIgnoreCase(stringTable[28] + name))
                            xmlWriter.writeRawBytes(request.sign(tabs, tabstop + "", newline));
                    }
                } else if (tagName.equals(stringTable[4])) {
                    // The kind is marked as written even when the field is null, so the sweep also
                    // writes nothing for it.
                    if (header != null)
                        xmlWriter.writeRawBytes(header.serialize(tabs, tabstop + "", newline));
                    headerRendered = true;
                } else if (tagName.equals(stringTable[1])) {
                    if (footer != null)
                        xmlWriter.writeRawBytes(footer.toBytes(tabs, tabstop + "", newline));
                    footerRendered = true;
                } else if (tagName.equals(stringTable[12])) {
                    if (body != null) xmlWriter.writeRawBytes(body.toBytes(tabs, tabstop + "", newline));
                    bodyRendered = true;
                } else if (tagName.equals(stringTable[5])) {
                    if (trailer != null)
                        xmlWriter.writeRawBytes(trailer.toBytes(tabs, tabstop + "", newline));
                    trailerRendered = true;
                } else if (tagName.equals(stringTable[24])) {
                    if (notes != null)
                        xmlWriter.writeRawBytes(notes.serialize(tabs, tabstop + "", newline));
                    notesRendered = true;
                } else if (tagName.equals(stringTable[7])) {
                    if (meta != null)
                        xmlWriter.writeRawBytes(meta.serialize(tabs, tabstop + "", newline));
                    metaRendered = true;
                } else if (tagName.equals(stringTable[0])) {
                    if (options != null)
                        xmlWriter.writeRawBytes(options.serialize(tabs, tabstop + "", newline));
                    optionsRendered = true;
                } else if (tagName.equals(stringTable[10])) {
                    if (extras != null)
                        xmlWriter.writeRawBytes(extras.toBytes(tabs, tabstop + "", newline));
                    extrasRendered = true;
                }
            }

            // then write whatever was not covered by a recorded name
            for (int index = 0; index < attributes.size(); index++) {
                AttachmentList entry = (AttachmentList) attributes.get(index);
                boolean processed = processedNames.contains(stringTable[11] + entry.getAttachment().getUri());
                if (processed == false) xmlWriter.writeRawBytes(((AttachmentList) attributes.get(index)).toBytes(tabs, tabstop + "", newline));
            }

            for (int i = 0; i < groups.size(); i++) {
                ArchiveTimeStampEntry stamp = groups.get(i);
                boolean processed = processedNames.contains(stringTable[18] + stamp.getDescriptor().getId());
                if (!processed) xmlWriter.writeRawBytes(stamp.render(tabs, tabstop + "", newline));
            }

            for (int i = 0; i < refs.size(); i++) {
                SignedRequest request = refs.get(i);
                String name = request.getName();
                boolean processed = processedNames.contains(stringTable[28] + name);
                if (!processed) {
                    byte[] fullRef = request.sign(tabs, tabstop + "", newline);
                    xmlWriter.writeRawBytes(fullRef);
                }
            }

            // Example: after setItems is called on a fresh instance with flags null, the items
            // name is recorded, so the first pass writes items and this block is skipped.
            if (!itemsRendered) {
                for (int index = 0; index < items.size(); index++) {
                    if (items.get(index) instanceof ItemParser)
                        xmlWriter.writeRawBytes(((ItemParser) items.get(index)).encode(tabs, tabstop + "", newline));
                    else
                        xmlWriter.writeRawBytes(((ElementGroup) items.get(index)).encode(tabs, tabstop + "", newline));
                }
            }
            if (!blocksRendered) {
                for (int index = 0; index < blocks.size(); index++) {
                    xmlWriter.writeRawBytes(blocks.get(index).loadBytes(tabs, tabstop + "", newline));
                }
            }
            if (!rowsRendered) {
                for (int index = 0; index < rows.size(); index++) {
                    xmlWriter.writeRawBytes(rows.get(index).loadBytes(tabs, tabstop + "", newline));
                }
            }
            if (!headerRendered) {
                if (header != null)
                    xmlWriter.writeRawBytes(header.serialize(tabs, tabstop + "", newline));
            }
            if (!footerRendered) {
                if (footer != null)
                    xmlWriter.writeRawBytes(footer.toBytes(tabs, tabstop + "", newline));
            }
            if (!bodyRendered) {
                if (body != null)
                    xmlWriter.writeRawBytes(body.toBytes(tabs, tabstop + "", newline));
            }
            if (!trailerRendered) {
                if (trailer != null)
                    xmlWriter.writeRawBytes(trailer.toBytes(tabs, tabstop + "", newline));
            }
            if (!notesRendered) {
                if (notes != null)
                    xmlWriter.writeRawBytes(notes.serialize(tabs, tabstop + "", newline));
            }
            if (!metaRendered) {
                if (meta != null)
                    xmlWriter.writeRawBytes(meta.serialize(tabs, tabstop + "", newline));
            }
            if (!optionsRendered) {
                if (options != null)
                    xmlWriter.writeRawBytes(options.serialize(tabs, tabstop + "", newline));
            }
        }
        // This check sits outside the flags test, so extras are written in both modes. When flags
        // are non-null, extrasRendered stays false and this is the only child written.
        if (!extrasRendered) {
            if (extras != null)
                xmlWriter.writeRawBytes(extras.toBytes(tabs, tabstop + "", newline));
        }

        // Written last with the same indent as the opening prefix, using the slot also exposed as
        // elementName.
        xmlWriter.writeOpenTag(tabs + stringTable[16]);
        return xmlWriter.getOutput();
    }

    /**
     * Builds a new instance from one DOM node. index is stored on the result and passed to every
     * child parser; for items it also selects between ElementGroup and ItemParser.
     */
    public static TemplateBlock parse(Node node, int index) throws Exception {
        TemplateBlock template = new TemplateBlock();
        int[] flags = Part.getFlags();
        // setNode and setIndex come from XmlNodeBase and run before any children are read.
        template.setNode(node);
        template.setIndex(index);
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i += 1) {
            String name = list.item(i).getLocalName();
            // With flags set, the loop stops at the first child, so the result has a node and an
            // index but no children.
            if (flags != null)
                break;
            // DOM returns a null local name for non-element children such as text and comments, so
            // they are skipped.
            if (name == null)
                continue;

            // The tag name matched and the name recorded in processedNames come from different
            // table slots, so what render looks for is not the child's own tag.
            if (name.equals(stringTable[14])) {
                AttachmentList attribute = AttachmentList.parse(list.item(i), index);
                template.attributes.add(attribute);
                if (template.processedNames.contains(stringTable[11]) ^ true)
                    template.processedNames.add(stringTable[11] + attribute.getAttachment().getUri());
            } else if (name.equals(stringTable[9])) {
                // index 1 selects ElementGroup and any other index selects ItemParser, which fixes
                // the type render later casts to.
                if (index == 1) {
                    ElementGroup group = ElementGroup.parse(list.item(i), index);
                    template.items.add(group);
                } else {
                    ItemParser data = ItemParser.parse(list.item(i), index);
                    template.items.add(data);
                }
                if (template.processedNames.contains(stringTable[9]) ^ true)
                    template.processedNames.add(stringTable[9]);
            } else if (name.equals(stringTable[6])) {
                // Every block child is appended, and the kind name is recorded once, so all blocks
                // render together at the position of the first one.
                FrameNode block = FrameNode.fromNode(list.item(i), index);
                template.blocks.add(block);
                if (template.processedNames.contains(stringTable[13]) ^ true)
                    template.processedNames.add(stringTable[13]);
            } else if (name.equals(stringTable[22])) {
                ContentNode row = ContentNode.fromNode(list.item(i), index);
                template.rows.add(row);
                if (template.processedNames.contains(stringTable[22]) ^ true)
                    template.processedNames.add(stringTable[22]);
            } else if (name.equals(stringTable[2])) {
                ArchiveTimeStampEntry stamp = ArchiveTimeStampEntry.parse(list.item(i), index);
                template.groups.add(stamp);
                // Entries with the same descriptor id share one recorded name, and render writes
                // every one of them at that position.
                if (template.processedNames.contains(stringTable[18] + stamp.getDescriptor().getId()) ^ true)
                    template.processedNames.add(stringTable[18] + stamp.getDescriptor().getId());
            } else if (name.equals(stringTable[28])) {
                SignedRequest ref = SignedRequest.fromNode(list.item(i), index);
                template.refs.add(ref);
                // Falls back to the label from an ElementDescriptor when the ref has no name or an
                // empty one, so unnamed refs still get a distinct key.
                String refName = "";
                if (ref.getName() != null && ref.getName().length() > 0)
                    refName = ref.getName();
                else
                    refName = new ElementDescriptor(ref.getNode()).getLabel();
                if (template.processedNames.contains(stringTable[28] + refName) ^ true)
                    template.processedNames.add(stringTable[28] + refName);
            } else if (name.equals(stringTable[23])) {
                Reference ref = Reference.parse(list.item(i), index);
                // The setter records the name when flags are null, so the contains check that
                // follows adds nothing in that case. A repeated header child replaces the earlier
                // one, and only the last is kept.
                template.setHeader(ref);
                if (template.processedNames.contains(stringTable[4]) ^ true)
                    template.processedNames.add(stringTable[4]);
            } else if (name.equals(stringTable[8])) {
                Article ref = Article.parse(list.item(i), index);
                template.setFooter(ref);
                if (template.processedNames.contains(stringTable[1]) ^ true)
                    template.processedNames.add(stringTable[1]);
            } else if (name.equals(stringTable[25])) {
                Section3 ref = Section3.parse(list.item(i), index);
                template.setBody(ref);
                if (template.processedNames.contains(stringTable[12]) ^ true)
                    template.processedNames.add(stringTable[12]);
            } else if (name.equals(stringTable[5])) {
                Document3 ref = Document3.parse(list.item(i), index);
                template.setTrailer(ref);
                if (template.processedNames.contains(stringTable[5]) ^ true)
                    template.processedNames.add(stringTable[5]);
            } else if (name.equals(stringTable[27])) {
                NamedElement ref = NamedElement.parse(list.item(i), index);
                template.setNotes(ref);
                if (template.processedNames.contains(stringTable[24]) ^ true)
                    template.processedNames.add(stringTable[24]);
            } else if (name.equals(stringTable[19])) {
                // Entry is the single meta child; the setter and the check below together record
                // its name once.
                Entry entry = Entry.parse(list.item(i), index);
                template.setMeta(entry);
                if (template.processedNames.contains(stringTable[7]) ^ true)
                    template.processedNames.add(stringTable[7]);
            } else if (name.equals(stringTable[29])) {
                NamedGroup ref = NamedGroup.parse(list.item(i), index);
                template.setOptions(ref);
                if (template.processedNames.contains(stringTable[0]) ^ true)
                    template.processedNames.add(stringTable[0]);
            } else if (name.equals(stringTable[17])) {
                // extras is parsed like the other single-valued children, but render can write it
                // even when flags are set.
                Caption ref = Caption.parse(list.item(i), index);
                template.setExtras(ref);
                if (template.processedNames.contains(stringTable[10]) ^ true)
                    template.processedNames.add(stringTable[10]);
            } else if (template.processedNames.contains(list.item(i).getLocalName()) ^ true) {
                template.processedNames.add(list.item(i).getLocalName());
            }
        }
        return template;
    }
}
