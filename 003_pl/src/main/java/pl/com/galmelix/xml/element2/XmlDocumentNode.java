/*
 * Holds the parsed children of one XML element and writes them back out as bytes. parse walks a
 * DOM node's children and hands each one, chosen by its local name, to the matching element type's
 * parse method. Single children go into fields and repeated ones into lists, while their names are
 * recorded in declaredNames in document order. serialize writes a prefixed opening element,
 * renders children in declaredNames order, then renders whatever is still unwritten, and ends with
 * a tag written by writeOpenTag. When Guard.getFlags() is non-null, setters and list getters also
 * append their element name to declaredNames, so children supplied after parsing are still
 * written.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.CertificateDigest;
import pl.com.galmelix.xml.elements.CertificateId;
import pl.com.galmelix.xml.elements.ElementDef;
import pl.com.galmelix.xml.elements.FooterDef;
import pl.com.galmelix.xml.elements.HeaderDef;
import pl.com.galmelix.xml.elements.HyperlinkDef;
import pl.com.galmelix.xml.elements.MetadataDef;
import pl.com.galmelix.xml.elements.NavigationDef;
import pl.com.galmelix.xml.elements.SectionDef;
import pl.com.galmelix.xml.elements.TableDef;
import pl.com.galmelix.xml.elements.entries.ArchiveRefsEntry;
import pl.com.galmelix.xml.elements.entries.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.CellItem;
import pl.com.galmelix.xml.elements.entries.RefsTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.SectionItem;

public class XmlDocumentNode extends XmlNodeHolder {
    /**
     * Raw list of ElementDef children; serialize matches each one against declaredNames by its
     * descriptor name, not by its position.
     */
    private ArrayList fields = new ArrayList();
    /**
     * Raw list that can mix SectionDef and SectionItem objects, because parse picks the type from
     * its index argument; serialize checks each entry's runtime type before rendering it.
     */
    private ArrayList groups = new ArrayList();
    private ArrayList<CellItem> rows = new ArrayList<>();
    /**
     * Repeated children are kept in list order, and serialize renders them in that same order.
     */
    private ArrayList<RefsTimeStampEntry> cells = new ArrayList<>();
    private ArrayList<ArchiveTimeStampEntry> tables = new ArrayList<>();
    /**
     * Items are matched to declaredNames by a per-item key rather than written as a single block.
     */
    private ArrayList<ArchiveRefsEntry> items = new ArrayList<>();
    /**
     * The single-child slots stay null until parse or a setter fills them; serialize skips any
     * slot that is still null.
     */
    private HeaderDef header = null;
    private FooterDef footer = null;
    private NavigationDef section = null;
    private TableDef content = null;
    private CertificateDigest stamp = null;
    private CertificateId style = null;
    private HyperlinkDef list = null;
    private MetadataDef table = null;
    // names of the child elements in the order they were declared; serialize follows this order
    private ArrayList<String> declaredNames = new ArrayList<>();
    /**
     * Filled once during class initialization by decode and read only by fixed index; decode
     * allocates 30 slots, so only indexes 0 to 29 exist.
     */
    private static final String[] DECODED_NAMES = decode("", "");
    /**
     * The same table entry serialize uses for the tag it writes last.
     */
    public static final String ROOT_NAME = DECODED_NAMES[9];

    /**
     * Returns the live list rather than a copy, so a caller that reorders or edits it changes the
     * order serialize writes children in.
     */
    public ArrayList<String> getDeclaredNames() {
        return this.declaredNames;
    }

    public CertificateId getStyle() {
        return this.style;
    }

    /**
     * The value is stored first; the name is then registered at most once, because the contains
     * check keeps declaredNames free of repeats.
     */
    public void setStyle(CertificateId style) {
        this.style = style;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[6]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[6]);
        }
    }

    public ArrayList getFields() {
        return this.fields;
    }

    /**
     * Replaces the whole list; the entry is registered only if it is missing and flags are
     * present, so repeated calls never grow declaredNames.
     */
    public void setFields(ArrayList fields) {
        this.fields = fields;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[19]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[19]);
        }
    }

    /**
     * With flags present, this registers the fields entry and returns a fresh array copy of the
     * fields list, sized to fields.size(), so changes to the array do not reach the list.
     */
    public ElementDef[] getFieldArray() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[19])) {
                this.declaredNames.add(DECODED_NAMES[19]);
            }
            list = this.fields;
        }
        return (ElementDef[]) list.toArray(new ElementDef[this.fields.size()]);
    }

    /**
     * Returns the live groups list, so children added to it are seen by serialize; registering the
     * name here lets the first pass of serialize write those groups at this name's position.
     */
    public ArrayList getGroups() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[24])) {
                this.declaredNames.add(DECODED_NAMES[24]);
            }
            list = this.groups;
        }
        return list;
    }

    public void setGroups(ArrayList arrayList) {
        this.groups = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[13]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[24]);
        }
    }

    /**
     * Plain getter; parse and setHeader fill this slot, and a null value is skipped when
     * serializing.
     */
    public HeaderDef getHeader() {
        return this.header;
    }

    public void setHeader(HeaderDef header) {
        this.header = header;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[1]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[1]);
        }
    }

    public FooterDef getFooter() {
        return this.footer;
    }

    /**
     * The name is registered before the value is stored; neither step reads the other, so this
     * order gives the same result as the other setters.
     */
    public void setFooter(FooterDef footer) {
        if (Guard.getFlags() != null && !this.declaredNames.contains(DECODED_NAMES[29])) {
            this.declaredNames.add(DECODED_NAMES[29]);
        }
        this.footer = footer;
    }

    public CertificateDigest getStamp() {
        return this.stamp;
    }

    public void setStamp(CertificateDigest document2) {
        this.stamp = document2;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[7]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[7]);
        }
    }

    /**
     * Like getGroups, this returns the live list once flags are present, so rows a caller appends
     * are still written.
     */
    public ArrayList<CellItem> getRows() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[15])) {
                this.declaredNames.add(DECODED_NAMES[15]);
            }
            list = this.rows;
        }
        return list;
    }

    public void setRows(ArrayList<CellItem> arrayList) {
        this.rows = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[25]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[15]);
        }
    }

    /**
     * Cells follow the same pattern: the name is registered once, then the live list is handed
     * out.
     */
    public ArrayList<RefsTimeStampEntry> getCells() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[14])) {
                this.declaredNames.add(DECODED_NAMES[14]);
            }
            list = this.cells;
        }
        return list;
    }

    public void setCells(ArrayList<RefsTimeStampEntry> arrayList) {
        this.cells = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[8]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[14]);
        }
    }

    /**
     * Tables are registered here under the bare table entry, while parse registers them under that
     * entry followed by each table's id.
     */
    public ArrayList<ArchiveTimeStampEntry> getTables() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[21])) {
                this.declaredNames.add(DECODED_NAMES[21]);
            }
            list = this.tables;
        }
        return list;
    }

    public void setTables(ArrayList<ArchiveTimeStampEntry> arrayList) {
        this.tables = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[21]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[21]);
        }
    }

    /**
     * Returns the live items list after registering the bare items entry once.
     */
    public ArrayList<ArchiveRefsEntry> getItems() {
        ArrayList list = this.declaredNames;
        if (Guard.getFlags() != null) {
            if (!this.declaredNames.contains(DECODED_NAMES[28])) {
                this.declaredNames.add(DECODED_NAMES[28]);
            }
            list = this.items;
        }
        return list;
    }

    public void setItems(ArrayList<ArchiveRefsEntry> arrayList) {
        this.items = arrayList;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[28]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[28]);
        }
    }

    public NavigationDef getSection() {
        return this.section;
    }

    /**
     * Registration is skipped when the name is already present, so reassigning the section keeps
     * its original position in the write order.
     */
    public void setSection(NavigationDef header5) {
        this.section = header5;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[22]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[22]);
        }
    }

    public TableDef getContent() {
        return this.content;
    }

    /**
     * Same pattern as the other single-child setters: store the value, then register its name once
     * when flags are present.
     */
    public void setContent(TableDef document3) {
        this.content = document3;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[27]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[27]);
        }
    }

    public HyperlinkDef getList() {
        return this.list;
    }

    /**
     * Stores the hyperlink child; a later serialize writes it at the position of its registered
     * name.
     */
    public void setList(HyperlinkDef group) {
        this.list = group;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[3]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[3]);
        }
    }

    public MetadataDef getTable() {
        return this.table;
    }

    /**
     * Stores the metadata child; serialize writes this slot even when flags are absent, as shown
     * near the end of that method.
     */
    public void setTable(MetadataDef footer6) {
        this.table = footer6;
        boolean contains = this.declaredNames.contains(DECODED_NAMES[12]);
        if (Guard.getFlags() != null && !contains) {
            this.declaredNames.add(DECODED_NAMES[12]);
        }
    }

    /**
     * namespace is prefixed to this element's own tag names and passed on; indent and pageNumber
     * go to the XmlWriter and to every child's render call. Each child returns its own bytes,
     * which are appended unchanged.
     */
    public byte[] serialize(String namespace, String indent, String pageNumber) {
        XmlWriter writer = new XmlWriter(indent, pageNumber);
        // Opens the element with the prefixed name and the inherited active value before any child
        // bytes are appended.
        writer.writePrefixed(String.valueOf(namespace) + DECODED_NAMES[5], active);
        // Each Done flag records that the first pass reached that child's name, so the second pass
        // does not write the same child again.
        boolean groupsDone = false;
        boolean rowsDone = false;
        boolean cellsDone = false;
        boolean headerDone = false;
        boolean footerDone = false;
        boolean sectionDone = false;
        boolean contentDone = false;
        boolean stampDone = false;
        boolean styleDone = false;
        boolean listDone = false;
        boolean tableDone = false;
        // Flags are read once; when they are null, both passes are skipped and only the metadata
        // child below can be written.
        int[] flags = Guard.getFlags();
        if (flags != null) {
            // first pass: children in the order of their declared names
            Iterator<String> iterator = this.declaredNames.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // Fields are selected by prefix, then each field is written only when the entry
                // equals the fields name plus its descriptor name, ignoring case; if two fields
                // share a descriptor name, both are written under that one entry.
                if (next.startsWith(DECODED_NAMES[23])) {
                    for (int index = 0; index < this.fields.size(); index++) {
                        ElementDef field = (ElementDef) this.fields.get(index);
                        if (next.equalsIgnoreCase(String.valueOf(DECODED_NAMES[19]) + field.getDescriptor().getName())) {
                            writer.writeRawBytes(((ElementDef) this.fields.get(index)).render(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                } else if (next.equals(DECODED_NAMES[24])) {
                    // All groups are written together at this name's position; any entry that is
                    // not a SectionDef is cast to SectionItem.
                    for (int index = 0; index < this.groups.size(); index++) {
                        Object group = this.groups.get(index);
                        if (group instanceof SectionDef) {
                            writer.writeRawBytes(((SectionDef) this.groups.get(index)).render(namespace, String.valueOf(indent) + "", pageNumber));
                        } else {
                            writer.writeRawBytes(((SectionItem) this.groups.get(index)).render(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                    // Since declaredNames holds each name at most once, a whole list is written at
                    // most once in the first pass, and this flag stops the second pass from
                    // repeating it.
                    groupsDone = true;
                } else if (next.equals(DECODED_NAMES[15])) {
                    for (int index = 0; index < this.rows.size(); index++) {
                        writer.writeRawBytes(this.rows.get(index).render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    rowsDone = true;
                } else if (next.equals(DECODED_NAMES[14])) {
                    for (int index = 0; index < this.cells.size(); index++) {
                        writer.writeRawBytes(this.cells.get(index).render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    cellsDone = true;
                } else if (next.startsWith(DECODED_NAMES[26])) {
                    for (int index = 0; index < this.tables.size(); index++) {
                        ArchiveTimeStampEntry cellBlock = this.tables.get(index);
                        if (next.equalsIgnoreCase(String.valueOf(DECODED_NAMES[21]) + cellBlock.getDescriptor().getId())) {
                            writer.writeRawBytes(cellBlock.render(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                } else if (next.startsWith(DECODED_NAMES[0])) {
                    for (int index = 0; index < this.items.size(); index++) {
                        ArchiveRefsEntry item = this.items.get(index);
                        String title = item.getDescriptor().getLabel();
                        if (next.equalsIgnoreCase(String.valueOf(DECODED_NAMES[28]) + title)) {
                            writer.writeRawBytes(item.render(namespace, String.valueOf(indent) + "", pageNumber));
                        }
                    }
                } else if (next.equals(DECODED_NAMES[2])) {
                    // A registered name does not guarantee a value, because setters register even
                    // when given null, so each single child is null-checked before rendering.
                    if (this.header != null) {
                        writer.writeRawBytes(this.header.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    headerDone = true;
                } else if (next.equals(DECODED_NAMES[16])) {
                    if (this.footer != null) {
                        writer.writeRawBytes(this.footer.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    footerDone = true;
                } else if (next.equals(DECODED_NAMES[10])) {
                    if (this.section != null) {
                        writer.writeRawBytes(this.section.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    sectionDone = true;
                } else if (next.equals(DECODED_NAMES[17])) {
                    if (this.content != null) {
                        writer.writeRawBytes(this.content.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    contentDone = true;
                } else if (next.equals(DECODED_NAMES[18])) {
                    // Same pattern: the stamp is written here only if it is set, and the flag is
                    // raised either way.
                    if (this.stamp != null) {
                        writer.writeRawBytes(this.stamp.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    stampDone = true;
                } else if (next.equals(DECODED_NAMES[11])) {
                    if (this.style != null) {
                        writer.writeRawBytes(this.style.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    styleDone = true;
                } else if (next.equals(DECODED_NAMES[20])) {
                    if (this.list != null) {
                        writer.writeRawBytes(this.list.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    listDone = true;
                } else if (next.equals(DECODED_NAMES[4])) {
                    if (this.table != null) {
                        writer.writeRawBytes(this.table.render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                    tableDone = true;
                }
            }

            // second pass: children not covered by a declared name
            for (int index = 0; index < this.fields.size(); index++) {
                ElementDef field = (ElementDef) this.fields.get(index);
                if (!this.declaredNames.contains(String.valueOf(DECODED_NAMES[19]) + field.getDescriptor().getName())) {
                    writer.writeRawBytes(((ElementDef) this.fields.get(index)).render(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            // Tables whose composed id name was never registered are written here, after the
            // remaining fields.
            for (int index = 0; index < this.tables.size(); index++) {
                ArchiveTimeStampEntry cellBlock = this.tables.get(index);
                if (!this.declaredNames.contains(String.valueOf(DECODED_NAMES[21]) + cellBlock.getDescriptor().getId())) {
                    writer.writeRawBytes(cellBlock.render(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            // Items are looked up here by descriptor id rather than by label.
            for (int index = 0; index < this.items.size(); index++) {
                ArchiveRefsEntry item = this.items.get(index);
                if (!this.declaredNames.contains(String.valueOf(DECODED_NAMES[28]) + item.getDescriptor().getId())) {
                    writer.writeRawBytes(item.render(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            // Groups, rows and cells that had no declared name are written here in full and in
            // list order.
            if (!groupsDone) {
                for (int index = 0; index < this.groups.size(); index++) {
                    Object group = this.groups.get(index);
                    if (group instanceof SectionDef) {
                        writer.writeRawBytes(((SectionDef) this.groups.get(index)).render(namespace, String.valueOf(indent) + "", pageNumber));
                    } else {
                        writer.writeRawBytes(((SectionItem) this.groups.get(index)).render(namespace, String.valueOf(indent) + "", pageNumber));
                    }
                }
            }
            if (!rowsDone) {
                for (int index = 0; index < this.rows.size(); index++) {
                    writer.writeRawBytes(this.rows.get(index).render(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            if (!cellsDone) {
                for (int index = 0; index < this.cells.size(); index++) {
                    writer.writeRawBytes(this.cells.get(index).render(namespace, String.valueOf(indent) + "", pageNumber));
                }
            }
            // Single children whose names were never declared are written last, in this fixed
            // order, and only when non-null.
            if (!headerDone && this.header != null) {
                writer.writeRawBytes(this.header.render(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!footerDone && this.footer != null) {
                writer.writeRawBytes(this.footer.render(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!sectionDone && this.section != null) {
                writer.writeRawBytes(this.section.render(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!contentDone && this.content != null) {
                writer.writeRawBytes(this.content.render(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!stampDone && this.stamp != null) {
                writer.writeRawBytes(this.stamp.render(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!styleDone && this.style != null) {
                writer.writeRawBytes(this.style.render(namespace, String.valueOf(indent) + "", pageNumber));
            }
            if (!listDone && this.list != null) {
                writer.writeRawBytes(this.list.render(namespace, String.valueOf(indent) + "", pageNumber));
            }
        }
        // This check sits outside the flags block, so the metadata child is written whenever it is
        // set and was not already written.
        if (!tableDone && this.table != null) {
            writer.writeRawBytes(this.table.render(namespace, String.valueOf(indent) + "", pageNumber));
        }
        // Written after all children, using the same name as ROOT_NAME.
        writer.writeOpenTag(String.valueOf(namespace) + DECODED_NAMES[9]);
        // The bytes gathered by the writer are the whole serialized element.
        return writer.getOutput();
    }

    /**
     * i is stored on the new node and passed to every child's parse; it also decides which group
     * type is created. Children are visited in DOM order, and declaredNames ends up listing names
     * in the order their first occurrence was met.
     */
    public static XmlDocumentNode parse(Node node, int i) throws XmlException, java.net.URISyntaxException {
        XmlDocumentNode xmlDocumentNode = new XmlDocumentNode();
        // The source DOM node is kept on the holder before any child is parsed.
        xmlDocumentNode.setNode(node);
        int[] flags = Guard.getFlags();
        xmlDocumentNode.setIndex(i);
        NodeList childNodes = node.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
            String localName = childNodes.item(index).getLocalName();
            if (flags == null) {
                // without flags only the first child's name is compared
                localName.equals(DECODED_NAMES[19]);
                break;
            }
            // Per the DOM API, non-element children such as text and comments return a null local
            // name, so they are skipped without being recorded.
            if (localName == null) {
                continue;
            }
            // Each field is stored and registered under the fields name plus its descriptor name,
            // which is the form serialize compares against.
            if (localName.equals(DECODED_NAMES[19])) {
                ElementDef field = ElementDef.parse(childNodes.item(index), i);
                xmlDocumentNode.fields.add(field);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[19])) {
                    xmlDocumentNode.declaredNames.add(String.valueOf(DECODED_NAMES[19]) + field.getDescriptor().getName());
                }
            } else if (localName.equals(DECODED_NAMES[24])) {
                // When i is 1 a group child becomes a SectionItem; any other value produces a
                // SectionDef.
                if (i == 1) {
                    SectionItem container = SectionItem.parse(childNodes.item(index), i);
                    xmlDocumentNode.groups.add(container);
                } else {
                    SectionDef xmlNode = SectionDef.parse(childNodes.item(index), i);
                    xmlDocumentNode.groups.add(xmlNode);
                }
                // All groups share a single bare name, so repeated group elements keep the
                // position of the first one.
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[24])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[24]);
                }
            } else if (localName.equals(DECODED_NAMES[15])) {
                CellItem row = CellItem.parse(childNodes.item(index), i);
                xmlDocumentNode.rows.add(row);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[15])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[15]);
                }
            } else if (localName.equals(DECODED_NAMES[14])) {
                RefsTimeStampEntry cell = RefsTimeStampEntry.parse(childNodes.item(index), i);
                xmlDocumentNode.cells.add(cell);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[14])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[14]);
                }
            } else if (localName.equals(DECODED_NAMES[21])) {
                // Tables are registered per id, so two tables with the same id share one entry,
                // and the first pass of serialize writes both there.
                ArchiveTimeStampEntry table = ArchiveTimeStampEntry.parse(childNodes.item(index), i);
                xmlDocumentNode.tables.add(table);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[21] + table.getDescriptor().getId())) {
                    xmlDocumentNode.declaredNames.add(String.valueOf(DECODED_NAMES[21]) + table.getDescriptor().getId());
                }
            } else if (localName.equals(DECODED_NAMES[28])) {
                ArchiveRefsEntry item = ArchiveRefsEntry.parse(childNodes.item(index), i);
                xmlDocumentNode.items.add(item);
                // an item without its own id is keyed by its position
                String itemName = (item.getDescriptor().getId() != null && item.getDescriptor().getId().length() > 0) ? item.getDescriptor().getId() : index + "";
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[28] + itemName)) {
                    xmlDocumentNode.declaredNames.add(String.valueOf(DECODED_NAMES[28]) + itemName);
                }
            } else if (localName.equals(DECODED_NAMES[1])) {
                HeaderDef header = HeaderDef.parse(childNodes.item(index), i);
                // flags is non-null here, because the loop stops otherwise, so setHeader has
                // already registered the name and the contains check below does not add it again.
                xmlDocumentNode.setHeader(header);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[1])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[1]);
                }
            } else if (localName.equals(DECODED_NAMES[29])) {
                FooterDef footer = FooterDef.parse(childNodes.item(index), i);
                // As with the header, setFooter has already registered the name by this point, and
                // the check only prevents a repeat.
                xmlDocumentNode.setFooter(footer);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[29])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[29]);
                }
            } else if (localName.equals(DECODED_NAMES[22])) {
                NavigationDef section = NavigationDef.parse(childNodes.item(index), i);
                xmlDocumentNode.setSection(section);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[22])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[22]);
                }
            } else if (localName.equals(DECODED_NAMES[27])) {
                TableDef content = TableDef.parse(childNodes.item(index), i);
                xmlDocumentNode.setContent(content);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[27])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[27]);
                }
            } else if (localName.equals(DECODED_NAMES[7])) {
                // The remaining single children follow the header pattern: parse, store through
                // the setter, and register once.
                CertificateDigest stamp = CertificateDigest.parse(childNodes.item(index), i);
                xmlDocumentNode.setStamp(stamp);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[7])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[7]);
                }
            } else if (localName.equals(DECODED_NAMES[6])) {
                CertificateId style = CertificateId.parse(childNodes.item(index), i);
                xmlDocumentNode.setStyle(style);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[6])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[6]);
                }
            } else if (localName.equals(DECODED_NAMES[3])) {
                HyperlinkDef list = HyperlinkDef.parse(childNodes.item(index), i);
                xmlDocumentNode.setList(list);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[3])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[3]);
                }
            } else if (localName.equals(DECODED_NAMES[12])) {
                MetadataDef table2 = MetadataDef.parse(childNodes.item(index), i);
                xmlDocumentNode.setTable(table2);
                if (!xmlDocumentNode.declaredNames.contains(DECODED_NAMES[12])) {
                    xmlDocumentNode.declaredNames.add(DECODED_NAMES[12]);
                }
            } else if (!xmlDocumentNode.declaredNames.contains(localName)) {
                xmlDocumentNode.declaredNames.add(childNodes.item(index).getLocalName());
            }
        }
        // The node is returned with lists filled and declaredNames in document order, ready for
        // serialize.
        return xmlDocumentNode;
    }

    // the packed data holds length-prefixed segments; the first segment always has 23 chars
    private static String[] decode(String first, String second) {
        // Holds at most 30 segments; a 31st would go past the end of the array and throw.
        String[] strArr = new String[30];
        int count = 0;
        String data = first;
        // The first string is decoded with key 110 and the second with key 101; each key is
        // combined with a position-dependent mask in decodeSegment.
        int key = 110;
        boolean secondPart = false;
        int position = 0;
        int segmentLength = 23;
        while (true) {
            // Each pass decodes the slice from position to position plus segmentLength; the first
            // slice of each string is 23 chars long.
            strArr[count++] = decodeSegment(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            // For example, after a first slice at 0 to 23, position is 23; if the string is
            // longer, the char at 23 gives the next slice's length and reading resumes at 24.
            if (position < data.length()) {
                segmentLength = data.charAt(position);
                position++;
            } else if (!secondPart) {
                secondPart = true;
                data = second;
                key = 101;
                segmentLength = 23;
                position = 0;
            } else {
                return strArr;
            }
        }
    }

    /**
     * Each char is XORed with the key combined with a mask that repeats every 7 positions, so
     * applying the same step twice returns the original chars.
     */
    private static String decodeSegment(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        // The do-while reads chars[0] before checking the length, so an empty segment throws
        // instead of returning an empty string.
        do {
            int mask;
            // Worked example: with key 110 at index 0 the mask is 8 and 110 XOR 8 is 102; with key
            // 101 at index 1 the mask is 91 and 101 XOR 91 is 62.
            switch (index % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 1;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 120;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // The result is interned, so equal names from the table share one String instance.
        return new String(chars).intern();
    }
}
