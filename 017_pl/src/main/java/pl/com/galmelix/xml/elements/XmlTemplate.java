/*
 * Holds one template element's parsed children and writes them back to XML bytes, keeping the
 * order in which they were read. The static parse walks a DOM node's child elements, builds typed
 * child objects by local name, and stores them in per-kind lists or single fields. While doing so
 * it appends a key per child kind to the processed list, and the setters and several list getters
 * add keys the same way. render first writes children in processed order, then appends every
 * stored child that the first pass did not reach, between the template's prefixed tag and a
 * closing write of the same name.
 */
package pl.com.galmelix.xml.elements;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.entries.ArchiveRefsEntry;
import pl.com.galmelix.xml.elements.entries.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.CellItem;
import pl.com.galmelix.xml.elements.entries.RefsTimeStampEntry;
import pl.com.galmelix.xml.elements.entries.SectionItem;
import org.apache.xml.security.c14n.CanonicalizationException;

public class XmlTemplate extends XmlNodeHolder {
    /**
     * Appended to the caller's namespace in render to form the tag name written before and after
     * the children.
     */
    public static final String SUFFIX;

    /**
     * Raw list of ElementDef objects; render and getElementArray cast each entry to ElementDef.
     */
    private ArrayList elements = new ArrayList();

    /**
     * Raw list that may mix SectionDef and SectionItem entries; render picks the type with
     * instanceof and casts anything that is not a SectionDef to SectionItem.
     */
    private ArrayList sections = new ArrayList();

    private ArrayList<CellItem> cells = new ArrayList<>();

    private ArrayList<RefsTimeStampEntry> rows = new ArrayList<>();

    private ArrayList<ArchiveTimeStampEntry> lists = new ArrayList<>();

    private ArrayList<ArchiveRefsEntry> images = new ArrayList<>();

    /**
     * Single-valued children stay null until parsed or set, and render skips a null one in both
     * passes.
     */
    private HeaderDef header = null;

    private FooterDef footer = null;

    private NavigationDef navigation = null;

    private TableDef tables = null;

    private CertificateDigest layout = null;

    private CertificateId styles = null;

    private HyperlinkDef hyperlinks = null;

    private MetadataDef metadata = null;

    /**
     * Ordered keys that drive the first render pass: a bare tag name for single children,
     * sections, cells and rows, and the tag name plus an identifier for each element, list entry
     * and image. Each add is guarded by contains, so a key appears once unless the parse check for
     * elements lets a repeated name through.
     */
    private ArrayList<String> processed = new ArrayList<>();

    // Local names of the child elements, kept in obfuscated form
    private static final String[] TAG_NAMES;

    static {
        // Each constant goes through decode once at class load and is interned, so equal tag names
        // share one String instance.
        SUFFIX = decode("");
        // Index use in this class: 0 lists, 1 rows, 2 navigation, 3 elements, 4 images, 5
        // sections, 6 styles, 7 cells, 8 layout, 9 header, 10 metadata, 11 hyperlinks, 12 tables,
        // 13 footer.
        String[] names = new String[14];
        names[0] = decode("");
        names[1] = decode("");
        names[2] = decode("");
        names[3] = decode("");
        names[4] = decode("");
        names[5] = decode("");
        names[6] = decode("");
        names[7] = decode("");
        names[8] = decode("");
        names[9] = decode("");
        names[10] = decode("");
        names[11] = decode("");
        names[12] = decode("");
        names[13] = decode("");
        TAG_NAMES = names;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String decode(String s) {
        // Works on a copy of the characters, so the argument is left unchanged, and an empty input
        // returns an empty string.
        char[] chars = s.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key repeats with period five, so a character at position 7 uses the same key as
            // position 2. Because XOR is its own inverse, applying decode twice gives back the
            // input.
            switch (pos % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning lets the tag constants be compared by identity as well as by equals.
        return new String(chars).intern();
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change the order render follows.
     */
    public ArrayList<String> getProcessed() {
        return this.processed;
    }

    public CertificateId getStyles() {
        return this.styles;
    }

    public void setStyles(CertificateId styles) {
        this.styles = styles;
        // Setting a child also marks it as present, which moves it into render's ordered first
        // pass at the current end of processed.
        if (!this.processed.contains(TAG_NAMES[6]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[6]);
        }
    }

    public ArrayList getElements() {
        return this.elements;
    }

    public void setElements(ArrayList elements) {
        this.elements = elements;
        if (!this.processed.contains(TAG_NAMES[3]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[3]);
        }
    }

    /**
     * Reading the elements also records the bare elements tag in processed when the flag is 0. In
     * render that bare key matches the startsWith branch but equals no tag-plus-name key, so it
     * writes nothing there, and the elements still come out in the trailing pass.
     */
    public ElementDef[] getElementArray() {
        ArrayList arrayList = this.processed;
        if (HyperlinkRange.flag == 0) {
            if (!arrayList.contains(TAG_NAMES[3])) {
                this.processed.add(TAG_NAMES[3]);
            }
            arrayList = this.elements;
        }
        // The target array is sized from elements, so with the flag at 0 toArray fills it exactly.
        return (ElementDef[]) arrayList.toArray(new ElementDef[this.elements.size()]);
    }

    /**
     * Calling this getter, like getCells, getRows, getLists and getImages, appends its key when it
     * is missing. For example, if a template parsed with no cell children has getCells called, the
     * cells key goes to the end of processed, and render then writes the cells after all parsed
     * children in the first pass rather than in the trailing pass.
     */
    public ArrayList getSections() {
        ArrayList arrayList = this.processed;
        if (HyperlinkRange.flag == 0) {
            if (!arrayList.contains(TAG_NAMES[5])) {
                this.processed.add(TAG_NAMES[5]);
            }
            arrayList = this.sections;
        }
        return arrayList;
    }

    public void setSections(ArrayList sections) {
        this.sections = sections;
        if (!this.processed.contains(TAG_NAMES[5]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[5]);
        }
    }

    public HeaderDef getHeader() {
        return this.header;
    }

    public void setHeader(HeaderDef header) {
        this.header = header;
        if (!this.processed.contains(TAG_NAMES[9]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[9]);
        }
    }

    public FooterDef getFooter() {
        return this.footer;
    }

    public void setFooter(FooterDef footer) {
        // Unlike the other setters, the key is recorded before the field is assigned; the result
        // is the same because nothing reads the field in between.
        if (HyperlinkRange.flag == 0 && !this.processed.contains(TAG_NAMES[13])) {
            this.processed.add(TAG_NAMES[13]);
        }
        this.footer = footer;
    }

    public CertificateDigest getLayout() {
        return this.layout;
    }

    public void setLayout(CertificateDigest layout) {
        this.layout = layout;
        if (!this.processed.contains(TAG_NAMES[8]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[8]);
        }
    }

    public ArrayList<CellItem> getCells() {
        ArrayList arrayList = this.processed;
        if (HyperlinkRange.flag == 0) {
            if (!arrayList.contains(TAG_NAMES[7])) {
                this.processed.add(TAG_NAMES[7]);
            }
            arrayList = this.cells;
        }
        return arrayList;
    }

    public void setCells(ArrayList<CellItem> cells) {
        this.cells = cells;
        if (!this.processed.contains(TAG_NAMES[7]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[7]);
        }
    }

    public ArrayList<RefsTimeStampEntry> getRows() {
        ArrayList arrayList = this.processed;
        if (HyperlinkRange.flag == 0) {
            if (!arrayList.contains(TAG_NAMES[1])) {
                this.processed.add(TAG_NAMES[1]);
            }
            arrayList = this.rows;
        }
        return arrayList;
    }

    public void setRows(ArrayList<RefsTimeStampEntry> rows) {
        this.rows = rows;
        if (!this.processed.contains(TAG_NAMES[1]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[1]);
        }
    }

    public ArrayList<ArchiveTimeStampEntry> getLists() {
        ArrayList arrayList = this.processed;
        if (HyperlinkRange.flag == 0) {
            if (!arrayList.contains(TAG_NAMES[0])) {
                this.processed.add(TAG_NAMES[0]);
            }
            arrayList = this.lists;
        }
        return arrayList;
    }

    public void setLists(ArrayList<ArchiveTimeStampEntry> lists) {
        this.lists = lists;
        if (!this.processed.contains(TAG_NAMES[0]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[0]);
        }
    }

    public ArrayList<ArchiveRefsEntry> getImages() {
        ArrayList arrayList = this.processed;
        if (HyperlinkRange.flag == 0) {
            if (!arrayList.contains(TAG_NAMES[4])) {
                this.processed.add(TAG_NAMES[4]);
            }
            arrayList = this.images;
        }
        return arrayList;
    }

    public void setImages(ArrayList<ArchiveRefsEntry> images) {
        this.images = images;
        if (!this.processed.contains(TAG_NAMES[4]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[4]);
        }
    }

    public NavigationDef getNavigation() {
        return this.navigation;
    }

    public void setNavigation(NavigationDef navigation) {
        this.navigation = navigation;
        if (!this.processed.contains(TAG_NAMES[2]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[2]);
        }
    }

    public TableDef getTables() {
        return this.tables;
    }

    public void setTables(TableDef tables) {
        this.tables = tables;
        if (!this.processed.contains(TAG_NAMES[12]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[12]);
        }
    }

    public HyperlinkDef getHyperlinks() {
        return this.hyperlinks;
    }

    public void setHyperlinks(HyperlinkDef hyperlinks) {
        this.hyperlinks = hyperlinks;
        if (!this.processed.contains(TAG_NAMES[11]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[11]);
        }
    }

    public MetadataDef getMetadata() {
        return this.metadata;
    }

    public void setMetadata(MetadataDef metadata) {
        this.metadata = metadata;
        if (!this.processed.contains(TAG_NAMES[10]) && HyperlinkRange.flag == 0) {
            this.processed.add(TAG_NAMES[10]);
        }
    }

    /**
     * Builds the output in two passes. The first walks processed and writes each matching child,
     * setting a writed flag for each single or bulk kind it reaches. The second appends elements,
     * list entries and images whose keys are not in processed, then sections, cells and rows whose
     * flag stayed false, then each non-null single child not yet written. A kind is therefore
     * written at most once through the flags, while keyed kinds depend on their keys.
     */
    public byte[] render(String namespace, String rootOn, String version) {
        // The flag is read once, so every branch below sees the same value for the whole call.
        int i = HyperlinkRange.flag;
        XmlWriter writer = new XmlWriter(rootOn, version);
        // Opens the output with the template's tag, passing the holder's active field.
        writer.writePrefixed(namespace + SUFFIX, this.active);
        // These flags stop the trailing pass from writing a kind again after the ordered pass
        // reached its key, even when the list was empty or the field was null.
        boolean writedSections = false;
        boolean writedCells = false;
        boolean writedRows = false;
        boolean writedHeader = false;
        boolean writedFooter = false;
        boolean writedNavigation = false;
        boolean writedTables = false;
        boolean writedLayout = false;
        boolean writedStyles = false;
        boolean writedHyperlinks = false;
        boolean writedMetadata = false;
        // First write the children in the order in which they were read
        Iterator iterator = this.processed.iterator();
        while (iterator.hasNext()) {
            String item = (String) iterator.next();
            if (i == 0) {
                // Element keys are the tag name plus the element descriptor's name, so startsWith
                // groups them, and the inner loop writes every element whose key matches ignoring
                // case.
                if (item.startsWith(TAG_NAMES[3])) {
                    for (int j = 0; j < this.elements.size(); j++) {
                        ElementDef eElement = (ElementDef) this.elements.get(j);
                        if (i == 0) {
                            if (item.equalsIgnoreCase(TAG_NAMES[3] + eElement.getDescriptor().getName())) {
                                // Concatenating an empty string turns a null rootOn into the text
                                // null for the children, while XmlWriter was given the original
                                // value.
                                writer.writeRawBytes(((ElementDef) this.elements.get(j)).render(namespace, rootOn + "", version));
                            }
                        }
                        if (i != 0) {
                            XmlNodeHolder.guard++;
                            break;
                        }
                    }
                } else if (item.equals(TAG_NAMES[5])) {
                    // Set before the loop, so the trailing pass skips sections even when the list
                    // is empty.
                    writedSections = true;
                    for (int j2 = 0; j2 < this.sections.size() && i == 0; j2++) {
                        // A SectionItem comes from parsing with version 1 and a SectionDef from
                        // any other version; both are written in list order.
                        if (this.sections.get(j2) instanceof SectionDef) {
                            writer.writeRawBytes(((SectionDef) this.sections.get(j2)).render(namespace, rootOn + "", version));
                        } else {
                            writer.writeRawBytes(((SectionItem) this.sections.get(j2)).render(namespace, rootOn + "", version));
                        }
                    }
                } else if (item.equals(TAG_NAMES[7])) {
                    writedCells = true;
                    for (int j3 = 0; j3 < this.cells.size() && i == 0; j3++) {
                        writer.writeRawBytes(this.cells.get(j3).render(namespace, rootOn + "", version));
                    }
                } else if (item.equals(TAG_NAMES[1])) {
                    writedRows = true;
                    for (int j4 = 0; j4 < this.rows.size() && i == 0; j4++) {
                        writer.writeRawBytes(this.rows.get(j4).render(namespace, rootOn + "", version));
                    }
                } else if (item.startsWith(TAG_NAMES[0])) {
                    for (int j5 = 0; j5 < this.lists.size(); j5++) {
                        ArchiveTimeStampEntry list = this.lists.get(j5);
                        if (i == 0) {
                            // List entries are matched by the tag name plus the descriptor's id,
                            // ignoring case.
                            if (item.equalsIgnoreCase(TAG_NAMES[0] + list.getDescriptor().getId())) {
                                writer.writeRawBytes(list.render(namespace, rootOn + "", version));
                            }
                        }
                        if (i != 0) {
                            break;
                        }
                    }
                } else if (item.startsWith(TAG_NAMES[4])) {
                    for (int j6 = 0; j6 < this.images.size(); j6++) {
                        ArchiveRefsEntry image = this.images.get(j6);
                        // Images are matched by the tag name plus the descriptor's label here,
                        // whereas parse keys them by child index and the trailing pass checks
                        // getKey.
                        String n = image.getDescriptor().getLabel();
                        if (i == 0) {
                            if (item.equalsIgnoreCase(TAG_NAMES[4] + n)) {
                                writer.writeRawBytes(image.render(namespace, rootOn + "", version));
                            }
                        }
                        if (i != 0) {
                            break;
                        }
                    }
                } else if (item.equals(TAG_NAMES[9])) {
                    // Each single child is written only when present, but its flag is set either
                    // way, so a null field marked by its key is not retried later.
                    if (this.header != null) {
                        writer.writeRawBytes(this.header.render(namespace, rootOn + "", version));
                    }
                    writedHeader = true;
                } else if (item.equals(TAG_NAMES[13])) {
                    if (this.footer != null) {
                        writer.writeRawBytes(this.footer.render(namespace, rootOn + "", version));
                    }
                    writedFooter = true;
                } else if (item.equals(TAG_NAMES[2])) {
                    if (this.navigation != null) {
                        writer.writeRawBytes(this.navigation.render(namespace, rootOn + "", version));
                    }
                    writedNavigation = true;
                } else if (item.equals(TAG_NAMES[12])) {
                    if (this.tables != null) {
                        writer.writeRawBytes(this.tables.render(namespace, rootOn + "", version));
                    }
                    writedTables = true;
                } else if (item.equals(TAG_NAMES[8])) {
                    if (this.layout != null) {
                        writer.writeRawBytes(this.layout.render(namespace, rootOn + "", version));
                    }
                    writedLayout = true;
                } else if (item.equals(TAG_NAMES[6])) {
                    if (this.styles != null) {
                        writer.writeRawBytes(this.styles.render(namespace, rootOn + "", version));
                    }
                    writedStyles = true;
                } else if (item.equals(TAG_NAMES[11])) {
                    if (this.hyperlinks != null) {
                        writer.writeRawBytes(this.hyperlinks.render(namespace, rootOn + "", version));
                    }
                    writedHyperlinks = true;
                } else if (item.equals(TAG_NAMES[10])) {
                    if (this.metadata != null) {
                        writer.writeRawBytes(this.metadata.render(namespace, rootOn + "", version));
                    }
                    writedMetadata = true;
                }
            }
        }
        // Then append everything that was not written above
        for (int j7 = 0; j7 < this.elements.size(); j7++) {
            ElementDef eElement2 = (ElementDef) this.elements.get(j7);
            if (i == 0) {
                // Elements whose tag-plus-name key is absent from processed, for example ones
                // added straight to the list returned by getElements, are written here in list
                // order after all ordered children.
                if (!this.processed.contains(TAG_NAMES[3] + eElement2.getDescriptor().getName())) {
                    writer.writeRawBytes(((ElementDef) this.elements.get(j7)).render(namespace, rootOn + "", version));
                }
            }
            if (i != 0) {
                break;
            }
        }
        for (int j8 = 0; j8 < this.lists.size(); j8++) {
            ArchiveTimeStampEntry archiveEntry = this.lists.get(j8);
            if (i == 0) {
                // The same rule applies to list entries, keyed by tag name plus descriptor id.
                if (!this.processed.contains(TAG_NAMES[0] + archiveEntry.getDescriptor().getId())) {
                    writer.writeRawBytes(archiveEntry.render(namespace, rootOn + "", version));
                }
            }
            if (i != 0) {
                break;
            }
        }
        for (int j9 = 0; j9 < this.images.size(); j9++) {
            ArchiveRefsEntry image2 = this.images.get(j9);
            if (i == 0) {
                // Images are kept out of this pass only when the tag name plus getKey is in
                // processed; this check is case-sensitive, unlike the first pass.
                if (!this.processed.contains(TAG_NAMES[4] + image2.getKey())) {
                    writer.writeRawBytes(image2.render(namespace, rootOn + "", version));
                }
            }
            if (i != 0) {
                break;
            }
        }
        if (i == 0) {
            // Sections, cells and rows are written in bulk here only if their key never came up in
            // the first pass.
            if (!writedSections) {
                for (int j10 = 0; j10 < this.sections.size(); j10++) {
                    if (this.sections.get(j10) instanceof SectionDef) {
                        writer.writeRawBytes(((SectionDef) this.sections.get(j10)).render(namespace, rootOn + "", version));
                    } else {
                        writer.writeRawBytes(((SectionItem) this.sections.get(j10)).render(namespace, rootOn + "", version));
                    }
                }
            }
        }
        if (i == 0) {
            if (!writedCells) {
                for (int j11 = 0; j11 < this.cells.size(); j11++) {
                    writer.writeRawBytes(this.cells.get(j11).render(namespace, rootOn + "", version));
                }
            }
        }
        if (i == 0) {
            if (!writedRows) {
                for (int j12 = 0; j12 < this.rows.size(); j12++) {
                    writer.writeRawBytes(this.rows.get(j12).render(namespace, rootOn + "", version));
                }
            }
            if (i == 0) {
                // Single children that were set without their key reaching processed are written
                // here, in the fixed order header, footer, navigation, tables, layout, styles,
                // hyperlinks, metadata.
                if (!writedHeader && this.header != null) {
                    writer.writeRawBytes(this.header.render(namespace, rootOn + "", version));
                }
            }
            if (i == 0) {
                if (!writedFooter && this.footer != null) {
                    writer.writeRawBytes(this.footer.render(namespace, rootOn + "", version));
                }
            }
            if (i == 0) {
                if (!writedNavigation && this.navigation != null) {
                    writer.writeRawBytes(this.navigation.render(namespace, rootOn + "", version));
                }
            }
            if (i == 0) {
                if (!writedTables && this.tables != null) {
                    writer.writeRawBytes(this.tables.render(namespace, rootOn + "", version));
                }
            }
            if (i == 0) {
                if (!writedLayout && this.layout != null) {
                    writer.writeRawBytes(this.layout.render(namespace, rootOn + "", version));
                }
            }
            if (i == 0) {
                if (!writedStyles && this.styles != null) {
                    writer.writeRawBytes(this.styles.render(namespace, rootOn + "", version));
                }
            }
            if (i == 0) {
                if (!writedHyperlinks && this.hyperlinks != null) {
                    writer.writeRawBytes(this.hyperlinks.render(namespace, rootOn + "", version));
                }
            }
            // Unlike the checks above, this one has no inner test of the flag; it relies on the
            // enclosing block that already required it to be 0.
            if (!writedMetadata && this.metadata != null) {
                writer.writeRawBytes(this.metadata.render(namespace, rootOn + "", version));
            }
        }
        // Writes the template's tag name again after all children, closing the content opened by
        // writePrefixed.
        writer.writeOpenTag(namespace + SUFFIX);
        return writer.getOutput();
    }

    /**
     * Builds a template from a DOM node by dispatching each child element on its local name to the
     * matching parse method with the same version. Any exception those calls or the DOM raise
     * passes straight to the caller, and no partly built template is returned.
     */
    public static XmlTemplate parse(Node node, int version) throws XmlException, DOMException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
        int i = HyperlinkRange.flag;
        XmlTemplate templateDef = new XmlTemplate();
        // The node and version are stored on the holder before any child is parsed.
        templateDef.setNode(node);
        templateDef.setIndex(version);
        // getChildNodes includes text and comment nodes, so j counts every child, not only
        // elements.
        NodeList nodeList = node.getChildNodes();
        int j = 0;
        while (j < nodeList.getLength()) {
            // Nodes without a local name (text, comments) are skipped
            if (nodeList.item(j).getLocalName() != null) {
                // Local names are compared exactly and case-sensitively against the tag constants.
                if (nodeList.item(j).getLocalName().equals(TAG_NAMES[3])) {
                    ElementDef element = ElementDef.parse(nodeList.item(j), version);
                    templateDef.elements.add(element);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[3])) {
                            // Each element gets its own key from its descriptor name, so render
                            // can place it among its siblings. The guard looks for the bare tag
                            // name, which nothing adds during parsing, so two elements with the
                            // same name add the same key twice.
                            templateDef.processed.add(TAG_NAMES[3] + element.getDescriptor().getName());
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[5])) {
                    // Version 1 sections are read as SectionItem, all others as SectionDef, which
                    // is why the sections list can hold either type.
                    if (version == 1) {
                        SectionItem sectionItem = SectionItem.parse(nodeList.item(j), version);
                        templateDef.sections.add(sectionItem);
                        if (i != 0) {
                            SectionDef section = SectionDef.parse(nodeList.item(j), version);
                            templateDef.sections.add(section);
                        }
                    } else {
                        SectionDef section2 = SectionDef.parse(nodeList.item(j), version);
                        templateDef.sections.add(section2);
                    }
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[5])) {
                            templateDef.processed.add(TAG_NAMES[5]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[7])) {
                    CellItem cell = CellItem.parse(nodeList.item(j), version);
                    templateDef.cells.add(cell);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[7])) {
                            templateDef.processed.add(TAG_NAMES[7]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[1])) {
                    RefsTimeStampEntry row = RefsTimeStampEntry.parse(nodeList.item(j), version);
                    templateDef.rows.add(row);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[1])) {
                            templateDef.processed.add(TAG_NAMES[1]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[0])) {
                    ArchiveTimeStampEntry list = ArchiveTimeStampEntry.parse(nodeList.item(j), version);
                    templateDef.lists.add(list);
                    if (i == 0) {
                        // Entries with the same id share one key, and render then writes every
                        // entry with that id at the first occurrence.
                        if (!templateDef.processed.contains(TAG_NAMES[0] + list.getDescriptor().getId())) {
                            templateDef.processed.add(TAG_NAMES[0] + list.getDescriptor().getId());
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[4])) {
                    ArchiveRefsEntry image = ArchiveRefsEntry.parse(nodeList.item(j), version);
                    templateDef.images.add(image);
                    // The image key uses j, the position among all child nodes; an image that is
                    // the fourth child node, at j equal to 3, gets the tag name followed by 3.
                    String cIndex = j + "";
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[4] + cIndex)) {
                            templateDef.processed.add(TAG_NAMES[4] + cIndex);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[9])) {
                    HeaderDef header = HeaderDef.parse(nodeList.item(j), version);
                    // The setter already records the header key, so the check below finds it and
                    // adds nothing. A second header child replaces the first, and only the last
                    // one is kept.
                    templateDef.setHeader(header);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[9])) {
                            templateDef.processed.add(TAG_NAMES[9]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[13])) {
                    FooterDef footer = FooterDef.parse(nodeList.item(j), version);
                    templateDef.setFooter(footer);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[13])) {
                            templateDef.processed.add(TAG_NAMES[13]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[2])) {
                    NavigationDef navigation = NavigationDef.parse(nodeList.item(j), version);
                    templateDef.setNavigation(navigation);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[2])) {
                            templateDef.processed.add(TAG_NAMES[2]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[12])) {
                    TableDef table = TableDef.parse(nodeList.item(j), version);
                    templateDef.setTables(table);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[12])) {
                            templateDef.processed.add(TAG_NAMES[12]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[8])) {
                    CertificateDigest layout = CertificateDigest.parse(nodeList.item(j), version);
                    templateDef.setLayout(layout);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[8])) {
                            templateDef.processed.add(TAG_NAMES[8]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[6])) {
                    CertificateId styles = CertificateId.parse(nodeList.item(j), version);
                    templateDef.setStyles(styles);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[6])) {
                            templateDef.processed.add(TAG_NAMES[6]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[11])) {
                    HyperlinkDef hyperlinks = HyperlinkDef.parse(nodeList.item(j), version);
                    templateDef.setHyperlinks(hyperlinks);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[11])) {
                            templateDef.processed.add(TAG_NAMES[11]);
                        }
                    }
                } else if (nodeList.item(j).getLocalName().equals(TAG_NAMES[10])) {
                    MetadataDef metadata = MetadataDef.parse(nodeList.item(j), version);
                    templateDef.setMetadata(metadata);
                    if (i == 0) {
                        if (!templateDef.processed.contains(TAG_NAMES[10])) {
                            templateDef.processed.add(TAG_NAMES[10]);
                        }
                    }
                } else {
                    // Unknown child elements are recorded only by local name and no object is
                    // stored, so render, which has no branch for such keys, produces no output for
                    // them.
                    if (i == 0) {
                        if (!templateDef.processed.contains(nodeList.item(j).getLocalName())) {
                            templateDef.processed.add(nodeList.item(j).getLocalName());
                        }
                    }
                }
            }
            j++;
            if (i != 0) {
                break;
            }
        }
        // With the flag at 0 every child node has been visited, and processed reflects the order
        // of the first occurrence of each key.
        return templateDef;
    }
}
