/*
 * Holds the children of one parsed XML element, sorted into typed lists and single-value slots,
 * and turns them back into bytes. parse walks the DOM children and dispatches on each local name
 * to that type's own static parse. It stores the result and appends a name key to seenNames once
 * per kind, or once per item for the keyed list kinds. Setters, and some getters, append keys too,
 * so the list order depends on the order of calls as well as on the source document. toBytes first
 * writes children in seenNames order, then writes anything that pass skipped, and finally writes
 * the closing ROOT_TAG.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model3.request.Attribute;
import pl.com.galmelix.xml.parse.request.Block;
import pl.com.galmelix.xml.parse.request.Cell;
import pl.com.galmelix.xml.parse.request.Row;
import pl.com.galmelix.xml.parse.request.SignedRequest2;
import pl.com.galmelix.xml.signing.XadesUtils;

/**
 * setNode, setIndex and the modified flag that toBytes passes to the writer come from NodeHolder.
 */
public class ElementTemplate extends NodeHolder {
    /**
     * Raw list whose elements are cast to SignatureReference by getVariableArray and toBytes, so
     * it must hold only that type.
     */
    private ArrayList variables = new ArrayList<>();
    /**
     * Holds Block or SecondaryProfile objects, with the type chosen by the index passed to parse;
     * toBytes dispatches on each element with instanceof.
     */
    private ArrayList groups = new ArrayList<>();
    private ArrayList<Row> sections = new ArrayList<>();
    private ArrayList<Cell> ranges = new ArrayList<>();
    private ArrayList<Attribute> tables = new ArrayList<>();
    private ArrayList<SignedRequest2> forms = new ArrayList<>();
    private Reference title = null;
    private Footer2 caption = null;
    private NamedElement summary = null;
    private ContainerElement2 note = null;
    private Item legend = null;
    private Section header = null;
    private ElementNode footer = null;
    private ListElement2 sidebar = null;
    /**
     * Ordered keys that fix the output order in toBytes. A kind with one slot uses a bare name
     * from names, while the variables, tables and forms kinds add a per-item suffix to their name.
     * Keys are added behind contains checks to avoid repeats.
     */
    private ArrayList<String> seenNames = new ArrayList<>();
    /**
     * Filled once by the static block; every name key and element name in this class is read from
     * it by index.
     */
    private static final String[] names;
    /**
     * Local name written last by toBytes, after all children.
     */
    public static final String ROOT_TAG;

    // Decodes the packed string table: each chunk is preceded by its length.
    static {
        // Up to 30 decoded entries; count advances by one per chunk.
        String[] decoded = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk, used as an int; later lengths are read from the packed string
        // itself.
        char chunkLength = '\u001b';
        // Starts at -1 because the pos++ at the top of the loop moves it onto the first character
        // of the chunk.
        int pos = -1;
        int key = 51;
        // The loop decodes two packed strings in turn, each with its own first length and key;
        // this flag ends the loop after the second one.
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the chunk position, so position 9 uses case 2
                // (mask 61), and each character is XORed with key ^ mask; for position 0 under key
                // 51 that combined value is 51 ^ 53 = 6.
                switch (index % 7) {
                    case 0:
                        mask = 53;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets the decoded entries share identity with equal string constants.
            decoded[count++] = new String(chars).intern();
            // Moves pos to the character right after the chunk; while data remains, that character
            // is the next chunk's length, and the pos++ at the loop top steps over it.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // First string exhausted: reset position, length and key for the second string and
            // mark it as the last.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0016';
            pos = -1;
            key = 93;
            lastBlock = true;
        }
        names = decoded;
        ROOT_TAG = names[22];
    }

    /**
     * Returns the list itself, not a copy, so changes made by a caller reorder or remove output in
     * toBytes.
     */
    public ArrayList<String> getSeenNames() {
        return this.seenNames;
    }

    public Section getHeader() {
        return this.header;
    }

    /**
     * Stores the header and, under the contains check, appends a key that positions the header in
     * the ordered pass of toBytes.
     */
    public void setHeader(Section header) {
        this.header = header;
        if (!this.seenNames.contains(names[26])) {
            this.seenNames.add(names[25]);
        }
    }

    public ArrayList getVariables() {
        return this.variables;
    }

    /**
     * Replaces the whole list; the new list must hold only SignatureReference objects, or later
     * casts fail.
     */
    public void setVariables(ArrayList variables) {
        this.variables = variables;
        if (!this.seenNames.contains(names[8])) {
            this.seenNames.add(names[8]);
        }
    }

    /**
     * Has a side effect: a key may be appended to seenNames. toArray throws ArrayStoreException if
     * any element is not a SignatureReference.
     */
    public SignatureReference[] getVariableArray() {
        if (!this.seenNames.contains(names[29])) {
            this.seenNames.add(names[8]);
        }
        return (SignatureReference[]) this.variables.toArray(new SignatureReference[this.variables.size()]);
    }

    /**
     * Getter with a side effect: calling it may append a groups key and so move the groups earlier
     * in the toBytes output.
     */
    public ArrayList getGroups() {
        if (!this.seenNames.contains(names[2])) {
            this.seenNames.add(names[21]);
        }
        return this.groups;
    }

    /**
     * The list is kept by reference, so later edits by the caller show up in the output.
     */
    public void setGroups(ArrayList groups) {
        this.groups = groups;
        if (!this.seenNames.contains(names[21])) {
            this.seenNames.add(names[21]);
        }
    }

    public Reference getTitle() {
        return this.title;
    }

    public void setTitle(Reference title) {
        this.title = title;
        if (!this.seenNames.contains(names[15])) {
            this.seenNames.add(names[7]);
        }
    }

    public Footer2 getCaption() {
        return this.caption;
    }

    /**
     * Unlike the other setters, the key is recorded before the field is assigned; the stored value
     * is the same either way.
     */
    public void setCaption(Footer2 caption) {
        if (!this.seenNames.contains(names[11])) {
            this.seenNames.add(names[28]);
        }
        this.caption = caption;
    }

    public Item getLegend() {
        return this.legend;
    }

    public void setLegend(Item legend) {
        this.legend = legend;
        if (!this.seenNames.contains(names[14])) {
            this.seenNames.add(names[10]);
        }
    }

    /**
     * Recording the key here means that merely reading the list makes its sections part of the
     * ordered pass.
     */
    public ArrayList<Row> getSections() {
        if (!this.seenNames.contains(names[24])) {
            this.seenNames.add(names[24]);
        }
        return this.sections;
    }

    public void setSections(ArrayList<Row> sections) {
        this.sections = sections;
        if (!this.seenNames.contains(names[24])) {
            this.seenNames.add(names[24]);
        }
    }

    /**
     * May append a ranges key as a side effect before returning the live list.
     */
    public ArrayList<Cell> getRanges() {
        if (!this.seenNames.contains(names[16])) {
            this.seenNames.add(names[1]);
        }
        return this.ranges;
    }

    public void setRanges(ArrayList<Cell> ranges) {
        this.ranges = ranges;
        if (!this.seenNames.contains(names[1])) {
            this.seenNames.add(names[1]);
        }
    }

    /**
     * May append a key as a side effect; returns the live list.
     */
    public ArrayList<Attribute> getTables() {
        if (!this.seenNames.contains(names[17])) {
            this.seenNames.add(names[20]);
        }
        return this.tables;
    }

    public void setTables(ArrayList<Attribute> tables) {
        this.tables = tables;
        if (!this.seenNames.contains(names[20])) {
            this.seenNames.add(names[20]);
        }
    }

    /**
     * May append a key as a side effect; returns the live list.
     */
    public ArrayList<SignedRequest2> getForms() {
        if (!this.seenNames.contains(names[19])) {
            this.seenNames.add(names[19]);
        }
        return this.forms;
    }

    /**
     * Replaces the list and, under the contains check, records a key for the forms.
     */
    public void setForms(ArrayList<SignedRequest2> forms) {
        this.forms = forms;
        if (!this.seenNames.contains(names[12])) {
            this.seenNames.add(names[19]);
        }
    }

    public NamedElement getSummary() {
        return this.summary;
    }

    public void setSummary(NamedElement summary) {
        this.summary = summary;
        if (!this.seenNames.contains(names[6])) {
            this.seenNames.add(names[6]);
        }
    }

    public ContainerElement2 getNote() {
        return this.note;
    }

    public void setNote(ContainerElement2 note) {
        this.note = note;
        if (!this.seenNames.contains(names[23])) {
            this.seenNames.add(names[3]);
        }
    }

    public ElementNode getFooter() {
        return this.footer;
    }

    public void setFooter(ElementNode footer) {
        this.footer = footer;
        if (!this.seenNames.contains(names[13])) {
            this.seenNames.add(names[5]);
        }
    }

    public ListElement2 getSidebar() {
        return this.sidebar;
    }

    public void setSidebar(ListElement2 sidebar) {
        this.sidebar = sidebar;
        if (!this.seenNames.contains(names[9])) {
            this.seenNames.add(names[9]);
        }
    }

    /**
     * Each child receives the same prefix, namespace and encoding; the prefix is also put in front
     * of the two element names this writer emits.
     */
    public byte[] toBytes(String prefix, String namespace, String encoding) {
        XmlWriter writer = new XmlWriter(namespace, encoding);
        // Opening element, with the modified flag inherited from NodeHolder.
        writer.writePrefixed(prefix + names[0], this.modified);
        // Flags for kinds written in bulk under one key, so the fallback pass below does not write
        // them again; keyed kinds are filtered by key instead.
        boolean groupsWritten = false;
        boolean sectionsWritten = false;
        boolean rangesWritten = false;
        boolean titleWritten = false;
        boolean captionWritten = false;
        boolean summaryWritten = false;
        boolean noteWritten = false;
        boolean legendWritten = false;
        boolean headerWritten = false;
        boolean footerWritten = false;
        boolean sidebarWritten = false;

        // Elements are first written in the order their names were seen.
        Iterator<String> iterator = this.seenNames.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            // Variables are matched by the key names[8] plus the child name, compared ignoring
            // case; several variables whose child names are equal all come out at this one key.
            if (name.startsWith(names[8])) {
                for (int k = 0; k < this.variables.size(); k++) {
                    SignatureReference reference = (SignatureReference) this.variables.get(k);
                    if (name.equalsIgnoreCase(names[8] + reference.getChild().getName())) {
                        writer.writeRawBytes(((SignatureReference) this.variables.get(k)).toBytes(prefix, namespace + "", encoding));
                    }
                }
            } else if (name.equals(names[21])) {
                // The whole groups list is written at the first groups key, and each element is
                // dispatched by its runtime type.
                for (int k = 0; k < this.groups.size(); k++) {
                    if (this.groups.get(k) instanceof SecondaryProfile) {
                        writer.writeRawBytes(((SecondaryProfile) this.groups.get(k)).encode(prefix, namespace + "", encoding));
                    } else {
                        writer.writeRawBytes(((Block) this.groups.get(k)).toBytes(prefix, namespace + "", encoding));
                    }
                }
                // Set even when the list is empty, so the fallback pass skips groups.
                groupsWritten = true;
            } else if (name.equals(names[18])) {
                // The whole sections list is written at this key.
                for (int k = 0; k < this.sections.size(); k++) {
                    writer.writeRawBytes(this.sections.get(k).toBytes(prefix, namespace + "", encoding));
                }
                sectionsWritten = true;
            } else if (name.equals(names[1])) {
                for (int k = 0; k < this.ranges.size(); k++) {
                    writer.writeRawBytes(this.ranges.get(k).toBytes(prefix, namespace + "", encoding));
                }
                rangesWritten = true;
            } else if (name.startsWith(names[20])) {
                for (int k = 0; k < this.tables.size(); k++) {
                    Attribute attribute = this.tables.get(k);
                    if (name.equalsIgnoreCase(names[20] + attribute.getName().getValue())) {
                        writer.writeRawBytes(attribute.toBytes(prefix, namespace + "", encoding));
                    }
                }
            } else if (name.startsWith(names[19])) {
                // Forms are matched by names[19] plus the label from the request's key info,
                // ignoring case.
                for (int k = 0; k < this.forms.size(); k++) {
                    SignedRequest2 request = this.forms.get(k);
                    String label = request.getKeyInfo().getLabel();
                    if (name.equalsIgnoreCase(names[19] + label)) {
                        writer.writeRawBytes(request.serializeForEndpoint(prefix, namespace + "", encoding));
                    }
                }
            } else if (name.equals(names[7])) {
                // The flag is set even when the slot is null, so a recorded key with no value
                // writes nothing here and nothing in the fallback pass.
                if (this.title != null) {
                    writer.writeRawBytes(this.title.serialize(prefix, namespace + "", encoding));
                }
                titleWritten = true;
            } else if (name.equals(names[28])) {
                if (this.caption != null) {
                    writer.writeRawBytes(this.caption.toBytes(prefix, namespace + "", encoding));
                }
                captionWritten = true;
            } else if (name.equals(names[27])) {
                if (this.summary != null) {
                    writer.writeRawBytes(this.summary.toBytes(prefix, namespace + "", encoding));
                }
                summaryWritten = true;
            } else if (name.equals(names[3])) {
                if (this.note != null) {
                    writer.writeRawBytes(this.note.toBytes(prefix, namespace + "", encoding));
                }
                noteWritten = true;
            } else if (name.equals(names[10])) {
                if (this.legend != null) {
                    writer.writeRawBytes(this.legend.serialize(prefix, namespace + "", encoding));
                }
                legendWritten = true;
            } else if (name.equals(names[25])) {
                if (this.header != null) {
                    writer.writeRawBytes(this.header.toBytes(prefix, namespace + "", encoding));
                }
                headerWritten = true;
            } else if (name.equals(names[5])) {
                if (this.footer != null) {
                    writer.writeRawBytes(this.footer.toBytes(prefix, namespace + "", encoding));
                }
                footerWritten = true;
            } else if (name.equals(names[4])) {
                if (this.sidebar != null) {
                    writer.writeRawBytes(this.sidebar.toBytes(prefix, namespace + "", encoding));
                }
                sidebarWritten = true;
            }
        }

        // Then everything that was not written above.
        for (int k = 0; k < this.variables.size(); k++) {
            SignatureReference reference = (SignatureReference) this.variables.get(k);
            if (!this.seenNames.contains(names[8] + reference.getChild().getName())) {
                writer.writeRawBytes(((SignatureReference) this.variables.get(k)).toBytes(prefix, namespace + "", encoding));
            }
        }
        for (int k = 0; k < this.tables.size(); k++) {
            Attribute attribute = this.tables.get(k);
            // Exact, case-sensitive lookup of the same composed key used in parse.
            if (!this.seenNames.contains(names[20] + attribute.getName().getValue())) {
                writer.writeRawBytes(attribute.toBytes(prefix, namespace + "", encoding));
            }
        }
        for (int k = 0; k < this.forms.size(); k++) {
            SignedRequest2 request = this.forms.get(k);
            // Forms are looked up by element id here, which is the key parse records when that id
            // is non-empty.
            if (!this.seenNames.contains(names[19] + request.getElementId())) {
                writer.writeRawBytes(request.serializeForEndpoint(prefix, namespace + "", encoding));
            }
        }
        // Bulk lists with no key reached in the ordered pass are written here in list order.
        if (!groupsWritten) {
            for (int k = 0; k < this.groups.size(); k++) {
                if (this.groups.get(k) instanceof SecondaryProfile) {
                    writer.writeRawBytes(((SecondaryProfile) this.groups.get(k)).encode(prefix, namespace + "", encoding));
                } else {
                    writer.writeRawBytes(((Block) this.groups.get(k)).toBytes(prefix, namespace + "", encoding));
                }
            }
        }
        if (!sectionsWritten) {
            for (int k = 0; k < this.sections.size(); k++) {
                writer.writeRawBytes(this.sections.get(k).toBytes(prefix, namespace + "", encoding));
            }
        }
        if (!rangesWritten) {
            for (int k = 0; k < this.ranges.size(); k++) {
                writer.writeRawBytes(this.ranges.get(k).toBytes(prefix, namespace + "", encoding));
            }
        }
        // Single slots are written here only if the ordered pass did not reach their key and they
        // hold a value.
        if (!titleWritten && this.title != null) {
            writer.writeRawBytes(this.title.serialize(prefix, namespace + "", encoding));
        }
        if (!captionWritten && this.caption != null) {
            writer.writeRawBytes(this.caption.toBytes(prefix, namespace + "", encoding));
        }
        if (!summaryWritten && this.summary != null) {
            writer.writeRawBytes(this.summary.toBytes(prefix, namespace + "", encoding));
        }
        if (!noteWritten && this.note != null) {
            writer.writeRawBytes(this.note.toBytes(prefix, namespace + "", encoding));
        }
        if (!legendWritten && this.legend != null) {
            writer.writeRawBytes(this.legend.serialize(prefix, namespace + "", encoding));
        }
        if (!headerWritten && this.header != null) {
            writer.writeRawBytes(this.header.toBytes(prefix, namespace + "", encoding));
        }
        if (!footerWritten && this.footer != null) {
            writer.writeRawBytes(this.footer.toBytes(prefix, namespace + "", encoding));
        }
        if (!sidebarWritten && this.sidebar != null) {
            writer.writeRawBytes(this.sidebar.toBytes(prefix, namespace + "", encoding));
        }
        // Written after every child, whichever pass emitted it.
        writer.writeOpenTag(prefix + names[22]);
        return writer.getOutput();
    }

    /**
     * The index is passed to setIndex and to every child parse, and it also chooses the group
     * type.
     */
    public static ElementTemplate parse(Node node, int index) throws XmlException {
        ElementTemplate template = new ElementTemplate();
        template.setNode(node);
        template.setIndex(index);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            // DOM returns a null local name for nodes such as text and comments; these are
            // skipped.
            if (localName == null) {
                continue;
            }
            // Each variable is stored. Its key, names[8] plus the child's name, is added only
            // while the bare names[8] is absent from seenNames.
            if (localName.equals(names[8])) {
                SignatureReference reference = SignatureReference.parse(children.item(i), index);
                template.variables.add(reference);
                if (!template.seenNames.contains(names[8])) {
                    template.seenNames.add(names[8] + reference.getChild().getName());
                }
            } else if (children.item(i).getLocalName().equals(names[21])) {
                // An index of 1 parses groups as Block; any other value parses them as
                // SecondaryProfile.
                if (index == 1) {
                    Block block = Block.parse(children.item(i), index);
                    template.groups.add(block);
                } else {
                    SecondaryProfile profile = SecondaryProfile.parse(children.item(i), index);
                    template.groups.add(profile);
                }
                // All groups share one key, so toBytes emits them together at the position of the
                // first group.
                if (!template.seenNames.contains(names[21])) {
                    template.seenNames.add(names[21]);
                }
            } else if (children.item(i).getLocalName().equals(names[24])) {
                Row row = Row.parse(children.item(i), index);
                template.sections.add(row);
                if (!template.seenNames.contains(names[24])) {
                    template.seenNames.add(names[24]);
                }
            } else if (children.item(i).getLocalName().equals(names[1])) {
                Cell cell = Cell.parse(children.item(i), index);
                template.ranges.add(cell);
                if (!template.seenNames.contains(names[1])) {
                    template.seenNames.add(names[1]);
                }
            } else if (children.item(i).getLocalName().equals(names[20])) {
                Attribute attribute = Attribute.parse(children.item(i), index);
                template.tables.add(attribute);
                // Attributes with the same name value share one key, and toBytes writes all of
                // them at that key.
                if (!template.seenNames.contains(names[20] + attribute.getName().getValue())) {
                    template.seenNames.add(names[20] + attribute.getName().getValue());
                }
            } else if (children.item(i).getLocalName().equals(names[19])) {
                SignedRequest2 request = SignedRequest2.parse(children.item(i), index);
                template.forms.add(request);
                String id;
                // A null or empty element id falls back to the XadesUtils digest of the node,
                // which still gives the form a key.
                if (request.getElementId() != null && request.getElementId().length() > 0) {
                    id = request.getElementId();
                } else {
                    id = XadesUtils.digest(request.getNode());
                }
                if (!template.seenNames.contains(names[19] + id)) {
                    template.seenNames.add(names[19] + id);
                }
            } else if (children.item(i).getLocalName().equals(names[7])) {
                Reference reference = Reference.parse(children.item(i), index);
                // setTitle may record a key of its own; the check below then adds names[7] only if
                // it is absent, leaving one title key.
                template.setTitle(reference);
                if (!template.seenNames.contains(names[7])) {
                    template.seenNames.add(names[7]);
                }
            } else if (children.item(i).getLocalName().equals(names[28])) {
                // As with the title, the setter's own bookkeeping runs first, then the explicit
                // check adds the parse-time key once.
                Footer2 footer2 = Footer2.parse(children.item(i), index);
                template.setCaption(footer2);
                if (!template.seenNames.contains(names[28])) {
                    template.seenNames.add(names[28]);
                }
            } else if (children.item(i).getLocalName().equals(names[6])) {
                NamedElement namedElement = NamedElement.parse(children.item(i), index);
                template.setSummary(namedElement);
                if (!template.seenNames.contains(names[6])) {
                    template.seenNames.add(names[6]);
                }
            } else if (children.item(i).getLocalName().equals(names[3])) {
                // Stored through the setter; the following check keeps one note key.
                ContainerElement2 container = ContainerElement2.parse(children.item(i), index);
                template.setNote(container);
                if (!template.seenNames.contains(names[3])) {
                    template.seenNames.add(names[3]);
                }
            } else if (children.item(i).getLocalName().equals(names[10])) {
                Item item = Item.parse(children.item(i), index);
                template.setLegend(item);
                if (!template.seenNames.contains(names[10])) {
                    template.seenNames.add(names[10]);
                }
            } else if (children.item(i).getLocalName().equals(names[25])) {
                // Stored through setHeader, then the header key is added once.
                Section section = Section.parse(children.item(i), index);
                template.setHeader(section);
                if (!template.seenNames.contains(names[25])) {
                    template.seenNames.add(names[25]);
                }
            } else if (children.item(i).getLocalName().equals(names[5])) {
                ElementNode elementNode = ElementNode.parse(children.item(i), index);
                template.setFooter(elementNode);
                if (!template.seenNames.contains(names[5])) {
                    template.seenNames.add(names[5]);
                }
            } else if (children.item(i).getLocalName().equals(names[9])) {
                // Stored through setSidebar; the sidebar key is then added only if missing.
                ListElement2 listElement = ListElement2.parse(children.item(i), index);
                template.setSidebar(listElement);
                if (!template.seenNames.contains(names[9])) {
                    template.seenNames.add(names[9]);
                }
            } else if (!template.seenNames.contains(children.item(i).getLocalName())) {
                template.seenNames.add(children.item(i).getLocalName());
            }
        }
        // Lists hold children in document order, and seenNames holds the first-seen order of each
        // key.
        return template;
    }
}
