/*
 * Holds a root element's children, one header plus lists of entries, items and notes, and turns
 * them back into bytes. parse walks the DOM child nodes of the given node and sorts each one by
 * local name into those fields. serialize writes a prefixed start, then each present part's bytes
 * in header, entries, items, notes order, then calls writeOpenTag with tagNames[2]. Both methods
 * read Helper.getMarker() once per call and change behavior when it is null: parse stops after the
 * first child and serialize writes at most one note. The tag names come from the static table,
 * which is filled once when the class loads.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class RootElement extends XmlNodeBase {

    public static final String elementName;
    /**
     * Entries, items and notes are live lists: parse appends to whatever list the getters return,
     * and serialize reads them as they stand at the time of the call.
     */
    private ArrayList entries = new ArrayList();
    private Header header = null;
    private ArrayList items = new ArrayList();
    private ArrayList notes = new ArrayList();

    public RootElement() {
    }

    public ArrayList getItems() {
        return this.items;
    }

    /**
     * Copies the items into a CertIdList array sized to the list; toArray throws
     * ArrayStoreException if any element is not a CertIdList.
     */
    public CertIdList[] getItemArray() {
        CertIdList[] array = new CertIdList[items.size()];
        return (CertIdList[]) items.toArray(array);
    }

    /**
     * Passing null here is tolerated by serialize when the marker is set, because it checks the
     * items list for null before looping.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public ArrayList getEntries() {
        return this.entries;
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public ArrayList getNotes() {
        return this.notes;
    }

    public void setNotes(ArrayList notes) {
        this.notes = notes;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public byte[] serialize(String encoding, String docType,
            String pubId) {
        String BSS = Helper.getMarker();
        XmlWriter writer = new XmlWriter(docType, pubId);
        (writer).writePrefixed(encoding + tagNames[5], valid);
        // Each part is written only when the marker is set and its field is non-null. The header
        // goes through encrypt rather than serialize and is given no encoding argument.
        if (BSS != null && this.header != null)
            (writer).writeRawBytes(this.header.encrypt(docType + "", pubId));
        if (BSS != null && this.entries != null)
            for (int i = 0; i < this.entries.size(); i++)
                (writer).writeRawBytes(((CommitmentTypeIndication) this.entries.get(i)).serialize(encoding, docType
                        + "", pubId));
        if (BSS != null && this.items != null)
            for (int i = 0; i < this.items.size(); i++)
                (writer).writeRawBytes(((CertIdList) this.items.get(i)).serialize(encoding, docType + "",
                        pubId));
        // without the marker the notes depend on the entries list and only the first is written
        if (BSS != null ? this.notes != null : this.entries != null)
            for (int i = 0; i < this.notes.size(); i++) {
                (writer).writeRawBytes(((XmlSectionNode) this.notes.get(i)).toBytes(encoding, docType + "",
                        pubId));
                // This early return ends the output after the first note, so the writeOpenTag call
                // below is not reached in that case.
                if (BSS == null)
                    return writer.getOutput();
            }
        (writer).writeOpenTag(encoding + tagNames[2]);
        return writer.getOutput();
    }

    public static RootElement parse(Node node, int index) throws XmlException {
        RootElement re = new RootElement();
        re.setNode(node);
        String BSS = Helper.getMarker();
        re.setIndex(index);
        try {
            NodeList elements = node.getChildNodes();
            try {
                // Children are handled in document order, so entries, items and notes keep that
                // order, and a later header child replaces an earlier one.
                for (int i = 0; i < elements.getLength(); i++) {
                    if ((BSS == null)
                            || elements.item(i).getLocalName() != null) {
                        // The else-if chain puts each child into at most one field; children whose
                        // local name matches none of the tags are skipped.
                        if ((BSS != null)
                                && elements.item(i).getLocalName().equals(
                                        tagNames[3])) {
                            int indexForProperty2 = i;
                            // Header.parse takes only the node, while the other child parsers also
                            // receive the caller's index.
                            Header elementForProperty2 = Header.parse(elements.item(indexForProperty2));
                            re.setHeader(elementForProperty2);
                        }
                        else if ((BSS != null)
                                && elements.item(i).getLocalName().equals(
                                        tagNames[4])) {
                            CommitmentTypeIndication entry = CommitmentTypeIndication.parse(elements.item(i), index);
                            ArrayList array = re.getEntries();
                            array.add(entry);
                        }
                        else if ((BSS != null)
                                && elements.item(i).getLocalName().equals(
                                        tagNames[1])) {
                            CertIdList item = CertIdList.parse(elements.item(i), index);
                            ArrayList list = re.getItems();
                            list.add(item);
                        }
                        // without the marker a tagNames[3] child is read as a note
                        else if (elements.item(i).getLocalName().equals(
                                BSS != null ? tagNames[0] : tagNames[3])) {
                            XmlSectionNode note = XmlSectionNode.parse(elements.item(i), index);
                            ArrayList list = re.getNotes();
                            list.add(note);
                        }
                    }
                    // without the marker only the first child is read
                    if (BSS == null)
                        break;
                }
            }
            catch (XmlException others) {
                throw others;
            }
        }
        catch (XmlException others) {
            throw others;
        }
        return re;
    }

    /**
     * Filled once by the static block below and shared by parse and serialize; elementName is
     * copied from slot 2 at the end of that block.
     */
    private static final String[] tagNames = new String[6];
    static {
        int i = 0;
        String clear = "";
        int chunkSize = 30;
        int _len = clear.length();
        int pos = -1;
        int key = 31;
        boolean lastBatch = false;
        while (true) {
            pos++;
            // Each pass takes chunkSize chars starting just past pos and decodes them into the
            // next tagNames slot. It then moves pos to the char that follows the chunk.
            char[] chunk = clear.substring(pos, pos + chunkSize).toCharArray();
            // each char is xored with the key and a mask chosen by its position
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 17;
                    break;
                }
                chunk[n] = (char) (chunk[n] ^ (key ^ mask));
                n++;
            } while (n < chunk.length);
            tagNames[i++] = new String(chunk).intern();
            pos += chunkSize;
            if (pos < _len) {
                // the char after a chunk holds the length of the next one
                chunkSize = clear.charAt(pos);
                continue;
            }
            // When the current text runs out, the loop switches once to a second batch with its
            // own chunk size and key, and it stops after that batch ends.
            if (lastBatch)
                break;
            clear = "";
            chunkSize = '\u0018';
            _len = clear.length();
            pos = -1;
            key = 66;
            lastBatch = true;
        }
        elementName = tagNames[2];
    }
}
