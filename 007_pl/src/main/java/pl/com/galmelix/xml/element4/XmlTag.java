/*
 * Holds the parsed child elements of one DOM node, grouped by kind: lists for kinds that can
 * repeat, and single fields for header, footer, title, summary, notes, meta, extra and trailer.
 * The static parse method walks the node's children and matches each local name against entries of
 * the decoded strings table. It hands each match to that child type's own parse method and records
 * a key for it in names, in document order. serialize later writes the children back in the order
 * given by names, then appends every stored child that has no key. ClassFinder.find() is checked
 * throughout and decides whether keys are recorded and how much is parsed and written.
 */
package pl.com.galmelix.xml.element4;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element5.Binder;
import pl.com.galmelix.xml.element5.Cell;
import pl.com.galmelix.xml.element5.ItemElement;
import pl.com.galmelix.xml.element5.TextNode;
import pl.com.galmelix.xml.element5.XmlRequest;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

/**
 * When ClassFinder.find() returns non-null, setters store their value but record no key, list
 * getters return the names list instead of their own list, parse keeps no children, and serialize
 * writes only the trailer between the tags.
 */
public class XmlTag extends XmlNodeBase {

    /**
     * Assigned at the end of the static block from strings[26], the same entry serialize appends
     * to parentTag to form the closing tag.
     */
    public static final String NAMESPACE;

    /**
     * Holds Fragment objects only, since serialize casts every element; each one is keyed in names
     * as strings[6] followed by its descriptor name.
     */
    private ArrayList fragments = new ArrayList();
    /**
     * Holds an ItemElement when parse received index 1 and a TableParser otherwise; serialize
     * tells them apart with instanceof and casts anything else to ItemElement.
     */
    private ArrayList items = new ArrayList();
    private ArrayList<TextNode> textNodes = new ArrayList();
    private ArrayList<Cell> cells = new ArrayList();
    private ArrayList<Binder> binders = new ArrayList();
    /**
     * Parse keys each request as strings[8] plus its SOAP action, or plus KeyInfoBuilder.getName
     * of its node when the action is null or empty.
     */
    private ArrayList<XmlRequest> mappings = new ArrayList();
    /**
     * A null single-valued child counts as absent, and serialize skips it in both passes.
     */
    private Head header = null;
    private Foot footer = null;
    private Title title = null;
    private Summary summary = null;
    private AttributedNode notes = null;
    private Meta meta = null;
    private Extra extra = null;
    private Trailer trailer = null;
    // keys of the child elements in the order they were read; serialize writes them back in this order
    private ArrayList<String> names = new ArrayList<String>();

    /**
     * Returns the live list, so callers that add, remove or reorder keys change the order
     * serialize writes in.
     */
    public ArrayList<String> getNames() {
        return names;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Stores the value first, then records strings[29], the key serialize matches for meta; the
     * contains guard tests strings[10], so repeated calls can add strings[29] more than once.
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
        if(ClassFinder.find()==null){
           if(!names.contains(strings[10])){
               names.add(strings[29]);
           }
        }
    }

    public ArrayList getFragments() {
        return fragments;
    }

    public void setFragments(ArrayList fragments) {
        this.fragments = fragments;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[9])){
               names.add(strings[6]);
            }
        }
    }

    /**
     * Records the fragment prefix key, then copies fragments into a new array, so writes to the
     * returned array do not reach the stored list.
     */
    public Fragment[] getFragmentArray() {
        ArrayList list = names;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[6])){
                names.add(strings[6]);
            }
            list = fragments;
        }
        return (Fragment[]) list.toArray(new Fragment[fragments.size()]);
    }

    /**
     * Returns the stored items list itself, so additions through it appear in serialize output;
     * when find() is non-null the names list is returned instead.
     */
    public ArrayList getItems() {
        ArrayList list = names;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[12])){
               names.add(strings[14]);
            }
            list = items;
        }
        return list;
    }

    /**
     * Replaces the list reference rather than copying, so later changes to the caller's list are
     * seen by serialize.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[14])){
               names.add(strings[14]);
            }
        }
    }

    public Head getHeader() {
        return header;
    }

    public void setHeader(Head header) {
        this.header = header;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[20])){
               names.add(strings[16]);
            }
        }
    }

    public Foot getFooter() {
        return footer;
    }

    /**
     * Records the key before storing the footer, unlike the other setters; recording never reads
     * the footer, so the order has no effect.
     */
    public void setFooter(Foot footer) {
        if(ClassFinder.find()==null){
            if(!names.contains(strings[21])){
               names.add(strings[28]);
            }
        }
        this.footer = footer;
    }

    public AttributedNode getNotes() {
        return notes;
    }

    public void setNotes(AttributedNode notes) {
        this.notes = notes;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[22])){
               names.add(strings[19]);
            }
        }
    }

    public ArrayList<TextNode> getTextNodes() {
        ArrayList list = names;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[25])){
               names.add(strings[13]);
            }
            list = textNodes;
        }
        return list;
    }

    /**
     * strings[13] is the key serialize uses for the whole text-node list, so one key covers every
     * element.
     */
    public void setTextNodes(ArrayList<TextNode> textNodes) {
        this.textNodes = textNodes;
        if(ClassFinder.find()==null){
           if(!names.contains(strings[13])){
               names.add(strings[13]);
           }
        }
    }

    public ArrayList<Cell> getCells() {
        ArrayList list = names;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[3])){
                names.add(strings[5]);
            }
            list = cells;
        }
        return list;
    }

    /**
     * One key, strings[5], stands for all cells, which are always written together.
     */
    public void setCells(ArrayList<Cell> cells) {
        this.cells = cells;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[5])){
               names.add(strings[5]);
            }
        }
    }

    public ArrayList<Binder> getBinders() {
        ArrayList list = names;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[0])){
               names.add(strings[4]);
            }
            list = binders;
        }
        return list;
    }

    /**
     * strings[4] is only the binder prefix; parse records per-binder keys that also carry the
     * descriptor index, and serialize matches those with startsWith.
     */
    public void setBinders(ArrayList<Binder> binders) {
        this.binders = binders;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[4])){
               names.add(strings[4]);
            }
        }
    }

    public ArrayList<XmlRequest> getMappings() {
        ArrayList list = names;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[1])){
               names.add(strings[8]);
            }
            list = mappings;
        }
        return list;
    }

    public void setMappings(ArrayList<XmlRequest> mappings) {
        this.mappings = mappings;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[8])){
               names.add(strings[8]);
            }
        }
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
        if(ClassFinder.find()==null){
           if(!names.contains(strings[24])){
               names.add(strings[17]);
           }
        }
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
        if(ClassFinder.find()==null){
           if(!names.contains(strings[18])){
               names.add(strings[11]);
           }
        }
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[27])){
                names.add(strings[27]);
            }
        }
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
        if(ClassFinder.find()==null){
            if(!names.contains(strings[7])){
               names.add(strings[23]);
            }
        }
    }

    /**
     * Returns the bytes of the opening tag (parentTag plus strings[2], written with context), then
     * the children, then the closing tag. Children are written in two passes. For example, with
     * names holding strings[16] then strings[14] and one unkeyed fragment, the header comes first,
     * then all items, then the fragment from the second pass; items are not written again because
     * itemWrite is already set.
     */
    public byte[] serialize(String parentTag, String separator, String encode) {
        XmlWriter xml = new XmlWriter(separator, encode);
        String tag = parentTag + strings[2];
        xml.writePrefixed(tag, context);
        // Each flag marks a single-valued or whole-list kind as done in the first pass so the
        // second pass does not repeat it; fragments, binders and mappings need no flag because
        // their keys are checked one element at a time.
        boolean itemWrite = false;
        boolean hasNextText = false;
        boolean cellWrite = false;
        boolean headWrite = false;
        boolean footWrite = false;
        boolean titleWrite = false;
        boolean summaryWrite = false;
        boolean notesWrite = false;
        boolean metaWrite = false;
        boolean extraWrite = false;
        boolean trailWrite = false;

        if(ClassFinder.find()==null){
            // first the children in the order recorded in names
            for (String name : names) {
                // The prefix test picks the branch, and the per-fragment comparison ignores case,
                // so a key writes every fragment whose descriptor name matches, two fragments with
                // the same name included.
                if(name.startsWith(strings[6])){
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = (Fragment) fragments.get(i);
                        if(name.equalsIgnoreCase(strings[6]+fragment.getDescriptor().getName())){
                            xml.writeRawBytes(((Fragment)fragments.get(i)).serialize(parentTag, separator + "", encode));
                        }
                    }
                } else if(name.equals(strings[14])){
                    for (int i = 0; i < items.size(); i++) {
                        // Items can hold either type, depending on the index given to parse, so
                        // each element is tested before it is cast.
                        if(items.get(i) instanceof TableParser){
                            xml.writeRawBytes(((TableParser) items.get(i)).serialize(parentTag, separator + "", encode));
                        } else {
                            xml.writeRawBytes(((ItemElement) items.get(i)).serialize(parentTag, separator + "", encode));
                        }
                    }
                    // Set even when the list is empty, which stops the second pass from visiting
                    // items at all.
                    itemWrite=true;
                } else if(name.equals(strings[13])){
                    for (int i = 0; i < textNodes.size(); i++) {
                        xml.writeRawBytes(textNodes.get(i).serialize(parentTag, separator + "", encode));
                    }
                    hasNextText=true;
                } else if(name.equals(strings[5])){
                    for (int i = 0; i < cells.size(); i++) {
                        xml.writeRawBytes(cells.get(i).serialize(parentTag, separator + "", encode));
                    }
                    cellWrite=true;
                } else if(name.startsWith(strings[4])){
                    for (int i = 0; i < binders.size(); i++) {
                        Binder binder = binders.get(i);
                        // Binders are matched by prefix plus descriptor index, so a key selects
                        // exactly the binders with that index.
                        if(name.equalsIgnoreCase(strings[4]+binder.getDescriptor().getIndex())){
                            xml.writeRawBytes(binder.serialize(parentTag, separator + "", encode));
                        }
                    }
                } else if(name.startsWith(strings[8])){
                    for (int i = 0; i < mappings.size(); i++) {
                        XmlRequest map = (XmlRequest) mappings.get(i);
                        // The first pass matches mapping keys against the target's label, with
                        // case ignored.
                        String secName = map.getTarget().getLabel();
                        if(name.equalsIgnoreCase(strings[8]+secName)){
                           xml.writeRawBytes(map.serialize(parentTag, separator + "", encode));
                        }
                    }
                } else if(name.equals(strings[16])){
                    // A key whose field is null writes nothing but still sets the flag, so that
                    // kind is skipped in the second pass as well.
                    if (header != null) {
                        xml.writeRawBytes(header.serialize(parentTag, separator + "", encode));
                    }
                    headWrite=true;
                } else if(name.equals(strings[28])){
                    if (footer != null) {
                        xml.writeRawBytes(footer.serialize(parentTag, separator + "", encode));
                    }
                    footWrite=true;
                } else if(name.equals(strings[17])){
                    if (title != null) {
                        xml.writeRawBytes(title.serialize(parentTag, separator + "", encode));
                    }
                    titleWrite=true;
                } else if(name.equals(strings[11])){
                    if (summary != null) {
                        xml.writeRawBytes(summary.serialize(parentTag, separator + "", encode));
                    }
                    summaryWrite=true;
                } else if(name.equals(strings[19])){
                    if (notes != null) {
                        xml.writeRawBytes(notes.serialize(parentTag, separator + "", encode));
                    }
                    notesWrite=true;
                } else if(name.equals(strings[29])){
                    if (meta != null) {
                        xml.writeRawBytes(meta.serialize(parentTag, separator + "", encode));
                    }
                    metaWrite=true;
                } else if(name.equals(strings[27])){
                    if (extra != null) {
                        xml.writeRawBytes(extra.serialize(parentTag, separator + "", encode));
                    }
                    extraWrite=true;
                } else if(name.equals(strings[23])){
                    if (trailer != null) {
                        xml.writeRawBytes(trailer.serialize(parentTag, separator + "", encode));
                    }
                    trailWrite=true;
                }
            }

            // then everything that was not recorded in names
            for (int j = 0; j < fragments.size(); j++) {
                Fragment fragment = (Fragment) fragments.get(j);
                if(!names.contains(strings[6]+fragment.getDescriptor().getName())){
                    xml.writeRawBytes(((Fragment) fragments.get(j)).serialize(parentTag, separator + "", encode));
                }
            }

            for (int a = 0; a < binders.size(); a++){
                Binder binder = binders.get(a);
                if(!names.contains(strings[4] + binder.getDescriptor().getIndex())){
                    xml.writeRawBytes(binder.serialize(parentTag, separator + "", encode));
                }
            }

            for (int b = 0; b < mappings.size(); b++){
                XmlRequest mapping = mappings.get(b);
                // Unkeyed mappings are found by comparing names with strings[8] plus
                // getSoapAction, the same form parse records when the action is non-empty.
                if(!names.contains(strings[8]+mapping.getSoapAction())){
                    xml.writeRawBytes(mapping.serialize(parentTag, separator + "", encode));
                }
            }

            if (!itemWrite) {
                for (int d = 0; d < items.size(); d++) {
                    if(items.get(d) instanceof TableParser){
                        xml.writeRawBytes(((TableParser) items.get(d)).serialize(parentTag, separator + "", encode));
                    } else {
                        xml.writeRawBytes(((ItemElement) items.get(d)).serialize(parentTag, separator + "", encode));
                    }
                }
            }

            if (!hasNextText) {
                for (int e = 0; e < textNodes.size(); e++) {
                    xml.writeRawBytes(textNodes.get(e).serialize(parentTag, separator + "", encode));
                }
            }

            if (!cellWrite) {
                for (int f = 0; f < cells.size(); f++) {
                    xml.writeRawBytes(cells.get(f).serialize(parentTag, separator + "", encode));
                }
            }

            if ((!headWrite)&&(header!=null)) {
               xml.writeRawBytes(header.serialize(parentTag, separator + "", encode));
            }

            if ((!footWrite)&&(footer!=null)) {
               xml.writeRawBytes(footer.serialize(parentTag, separator + "", encode));
            }

            if ((!titleWrite)&&(title!=null)) {
               xml.writeRawBytes(title.serialize(parentTag, separator + "", encode));
            }

            if ((!summaryWrite)&&(summary!=null)) {
                xml.writeRawBytes(summary.serialize(parentTag, separator + "", encode));
            }

            if ((!notesWrite)&&(notes!=null)) {
                xml.writeRawBytes(notes.serialize(parentTag, separator + "", encode));
            }

            if ((!metaWrite)&&(meta!=null)) {
                xml.writeRawBytes(meta.serialize(parentTag, separator + "", encode));
            }

            if ((!extraWrite)&&(extra!=null)) {
                xml.writeRawBytes(extra.serialize(parentTag, separator + "", encode));
            }

            if ((!trailWrite)&&(trailer!=null)) {
                xml.writeRawBytes(trailer.serialize(parentTag, separator + "", encode));
            }
        }else{
            // In this mode the children recorded in names are ignored, and only a non-null trailer
            // goes between the tags.
            if (trailer != null) {
                xml.writeRawBytes(trailer.serialize(parentTag, separator + "", encode));
            }
        }

        // The closing name is parentTag plus strings[26] and is handed to writeOpenTag; the bytes
        // produced depend on XmlWriter.
        String end=parentTag+strings[26];
        xml.writeOpenTag(end);
        return xml.getOutput();
    }

    /**
     * Builds an XmlTag from the children of doc, passing index to every child's parse method and
     * storing it on the result. Index 1 makes item elements parse as ItemElement, and any other
     * value makes them parse as TableParser.
     */
    public static XmlTag parse(Node doc, int index) throws XmlException {
        XmlTag retVal = new XmlTag();

        boolean checkA = false;
        boolean checkB = false;
        if(ClassFinder.find()!=null){
            checkA = true;
        }
        // Node and index are set before the children are read, so they are present even when
        // find() is non-null and no children are kept.
        retVal.setNode(doc);
        retVal.setIndex(index);

        NodeList nodes = doc.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = nodes.item(i).getLocalName();

            // DOM returns a null local name for text and comment nodes, so only element-like
            // children reach the name tests.
            if (!checkA&&(name == null)) {
                continue;
            }

            // Each test compares the local name with one table entry, and continue ends the
            // iteration on the first match, so a child is dispatched to at most one kind.
            checkB = name.equals(strings[6]);

            // only the first child is looked at in this mode
            if(checkA){
                break;
            }

            if (checkB) {
                Fragment newFrag = Fragment.parse(nodes.item(i), index);
                retVal.fragments.add(newFrag);

                // The contains guard tests the bare prefix, while the key added is prefix plus
                // descriptor name, so a key is added for each fragment read.
                if(!retVal.names.contains(strings[6])){
                    retVal.names.add(strings[6]+newFrag.getDescriptor().getName());
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[14]);
            if (checkB) {
                // Only index 1 selects ItemElement; for example, index 2 stores a TableParser for
                // the same element.
                if (index == 1) {
                    ItemElement itemElement = ItemElement.parse(nodes.item(i), index);
                    retVal.items.add(itemElement);
                } else {
                    TableParser tableParser = TableParser.parse(nodes.item(i), index);
                    retVal.items.add(tableParser);
                }
                if (!retVal.names.contains(strings[14])){
                    retVal.names.add(strings[14]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[13]);
            if (checkB) {
                TextNode textNode = TextNode.parse(nodes.item(i), index);
                retVal.textNodes.add(textNode);

                if(!retVal.names.contains(strings[13])){
                    retVal.names.add(strings[13]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[5]);
            if (checkB) {
                Cell cell = Cell.parse(nodes.item(i), index);
                retVal.cells.add(cell);

                if(!retVal.names.contains(strings[5])){
                    retVal.names.add(strings[5]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[4]);
            if (checkB) {
                Binder binder = Binder.parse(nodes.item(i), index);
                retVal.binders.add(binder);
                if (!retVal.names.contains(strings[4] + binder.getDescriptor().getIndex())){
                    retVal.names.add(strings[4] + binder.getDescriptor().getIndex());
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[8]);
            if (checkB) {
                XmlRequest xmlRequest = XmlRequest.parse(nodes.item(i), index);
                retVal.mappings.add(xmlRequest);
                // The chosen action string becomes the suffix of the mapping's key, so two
                // requests with the same action share one key.
                String SoapAction;

                // without a SOAP action the key is derived from the request node
                if ((xmlRequest.getSoapAction() == null) || xmlRequest.getSoapAction().length() <= 0) {
                    SoapAction = KeyInfoBuilder.getName(xmlRequest.getNode());
                } else {
                    SoapAction = xmlRequest.getSoapAction();
                }

                if (!retVal.names.contains(strings[8] + SoapAction)){
                    retVal.names.add(strings[8] + SoapAction);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[16]);
            if (checkB) {
                Head head = Head.parse(nodes.item(i), index);
                // setHeader can already record a key when find() is null; the contains check below
                // keeps strings[16] from being added twice.
                retVal.setHeader(head);
                if (!retVal.names.contains(strings[16])){
                    retVal.names.add(strings[16]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[28]);
            if (checkB) {
                Foot foot = Foot.parse(nodes.item(i), index);
                retVal.setFooter(foot);
                if (!retVal.names.contains(strings[28])){
                    retVal.names.add(strings[28]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[17]);
            if (checkB) {
                Title title = Title.parse(nodes.item(i), index);
                retVal.setTitle(title);
                if (!retVal.names.contains(strings[17])){
                    retVal.names.add(strings[17]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[11]);
            if (checkB) {
                Summary summary = Summary.parse(nodes.item(i), index);
                retVal.setSummary(summary);
                if (!retVal.names.contains(strings[11])){
                    retVal.names.add(strings[11]);
                }
                continue;
            }

            // Notes are read as an AttributedNode and stored through setNotes, then keyed as
            // strings[19], the entry serialize matches for notes.
            checkB = nodes.item(i).getLocalName().equals(strings[19]);
            if (checkB) {
                AttributedNode notes = AttributedNode.parse(nodes.item(i), index);
                retVal.setNotes(notes);
                if (!retVal.names.contains(strings[19])){
                    retVal.names.add(strings[19]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[29]);
            if (checkB) {
                Meta meta = Meta.parse(nodes.item(i), index);
                retVal.setMeta(meta);
                if (!retVal.names.contains(strings[29])){
                    retVal.names.add(strings[29]);
                }
                continue;
            }

            // Extra is matched on strings[15] but keyed as strings[27], the entry the serialize
            // branch for extra compares against.
            checkB = nodes.item(i).getLocalName().equals(strings[15]);
            if (checkB) {
                Extra extra = Extra.parse(nodes.item(i), index);
                retVal.setExtra(extra);
                if (!retVal.names.contains(strings[27])){
                    retVal.names.add(strings[27]);
                }
                continue;
            }

            checkB = nodes.item(i).getLocalName().equals(strings[23]);
            if (checkB) {
                Trailer trailer = Trailer.parse(nodes.item(i), index);
                retVal.setTrailer(trailer);
                if (!retVal.names.contains(strings[23])){
                    retVal.names.add(strings[23]);
                }
                continue;
            }

            // A child whose name matches no kind is recorded under its own local name; serialize
            // has no branch for such keys, so they hold a place in names but write nothing.
            if(!retVal.names.contains(nodes.item(i).getLocalName())){
              retVal.names.add(nodes.item(i).getLocalName());
            }
        }
        return retVal;
    }

    /**
     * Filled once by the static block with 30 entries, indexes 0 to 29, before any method can run.
     */
    private static final String[] strings;

    // decodes the string table: two data strings of length-prefixed, XOR-encoded segments
    static {
        // head counts decoded entries and is the next free slot in strs.
        String[] strs = new String[30];
        int head = 0;
        String data = "";
        int count = "".length();
        // num is the length of the segment about to be read; the first segment of each data string
        // takes this starting value, and later ones read their length from the data itself.
        int num = '\u0010';
        int key = 66;
        boolean lastPart = false;
        int index = -1;

        while (true) {
            index++;
            // index is raised before the slice, so it skips the length character; for example, a
            // first segment of 16 covers positions 0 to 15, the next length is read at 16, and the
            // next slice starts at 17.
            char[] chars = data.substring(index, index + num).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles through seven values by position modulo 7, and each character is
                // XORed with key XOR mask, an operation that applying the same value again undoes.
                switch (pos % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            // Interning makes equal entries share one instance; the class still compares them with
            // equals.
            strs[head++] = new String(chars).intern();
            index += num;
            // If data remains, the character after the segment gives the next segment's length.
            if (index < count) {
                num = data.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // After the first data string is used up, decoding moves to the second with its own
            // starting length and key, and index returns to -1 so the next increment lands on
            // position 0.
            lastPart = true;
            data = "";
            count = "".length();
            num = '\u0016';
            key = 94;
            index = -1;
        }
        strings = strs;
        // NAMESPACE can be set only here, after the table is complete, because it is a static
        // final read from strings.
        NAMESPACE = strings[26];
    }
}
