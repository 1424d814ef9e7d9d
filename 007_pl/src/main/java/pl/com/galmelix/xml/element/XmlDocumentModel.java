/*
 * Holds a document's decoded child elements in six typed lists plus an optional header, and
 * converts between that model and XML. parse walks the element children of a DOM node. It picks
 * each child's decoder by comparing the child's local name with entries of lookupStrings, then
 * appends the result to the matching list. serialize writes a leading text and a prefixed element,
 * then each list's encoded children in a fixed order, and ends with a tag named ROOT_NAME. The
 * encoding that parse reads from the source document is passed to every child during serialize,
 * and lookupStrings is filled once by the static initializer before any instance or ROOT_NAME
 * exists.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.DecryptingTask;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EncryptingTask;
import pl.com.galmelix.xml.tasks.LogParams;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;

/**
 * Relies on XmlNodeBase for setNode, used by parse, and for the valid field that serialize writes.
 */
public class XmlDocumentModel extends XmlNodeBase {

    /**
     * Each list keeps elements in source order because parse appends them as it meets them; the
     * getters below return these same list objects, so changes made through them alter the model.
     */
    private ArrayList<VerifyingTask>           sheets   = new ArrayList<VerifyingTask>();
    private ArrayList<SigningTask>             formList = new ArrayList<SigningTask>();
    private ArrayList<SignatureTaskList>            groups   = new ArrayList<SignatureTaskList>();
    private ArrayList<EArchiwumTask>            styles   = new ArrayList<EArchiwumTask>();
    private ArrayList<EncryptingTask>             notes    = new ArrayList<EncryptingTask>();
    private ArrayList<DecryptingTask>           paramFilters   = new ArrayList<DecryptingTask>();
    /**
     * Holds only the last matching child seen by parse, since each match replaces it; serialize
     * does not read it.
     */
    private LogParams header = null;
    /**
     * Default kept when the source declares no encoding or the model is built directly; it works
     * because lookupStrings is set by the static initializer before any instance exists.
     */
    String encoding = lookupStrings[4];

    public XmlDocumentModel() {
        super();
    }

    public ArrayList<VerifyingTask> getSheets() {
        return sheets;
    }

    public ArrayList<SigningTask> getForms() {
        return formList;
    }

    public ArrayList<SignatureTaskList> getGroups() {
        return groups;
    }

    public ArrayList<EArchiwumTask> getStyles() {
        return styles;
    }

    public ArrayList<EncryptingTask> getNotes() {
        return notes;
    }

    public ArrayList<DecryptingTask> getParamFilters() {
        return paramFilters;
    }

    /**
     * Replaces the list object itself, so a list obtained earlier from getParamFilters no longer
     * belongs to the model.
     */
    public void setParamFilters(ArrayList<DecryptingTask> filters) {
        this.paramFilters = filters;
    }

    /**
     * toArray fills the presized array and returns it as a snapshot, so later list changes do not
     * show in it; an empty list yields a zero-length array.
     */
    public VerifyingTask[] getSheetArray() {
        VerifyingTask[] sheetArray = new VerifyingTask[sheets.size()];
        return sheets.toArray(sheetArray);
    }

    public SigningTask[] getFormArray() {
        SigningTask[] formArray = new SigningTask[formList.size()];
        return formList.toArray(formArray);
    }

    public SignatureTaskList[] getGroupArray() {
        SignatureTaskList[] groupArray = new SignatureTaskList[groups.size()];
        return groups.toArray(groupArray);
    }

    public EArchiwumTask[] getStyleArray() {
        EArchiwumTask[] styleArray = new EArchiwumTask[styles.size()];
        return styles.toArray(styleArray);
    }

    /**
     * Serializes the model with all its child elements, using the model's encoding.
     * @param indent - indent
     */
    public byte[] serialize(String indent) {

        // The writer and every child call below share the model's encoding, which parse took from
        // the source document when one was declared.
        XmlWriter writer = new XmlWriter(indent, encoding);

        writer.writeText(StringUtil.replace(lookupStrings[0], lookupStrings[2], encoding), true);
        writer.writePrefixed(lookupStrings[9], valid);

        // Children go out grouped by kind in a fixed order (sheets, forms, groups, styles, notes,
        // then param filters), whatever their order in the parsed source; each child's bytes are
        // copied in as returned.
        VerifyingTask[] docs = getSheetArray();
        for (VerifyingTask document : docs) {
            writer.writeRawBytes(document.encodeXML(indent + "", encoding));
        }

        SigningTask[] forms = getFormArray();
        for (SigningTask form2 : forms) {
            writer.writeRawBytes(form2.encodeXML(indent + "", encoding));
        }

        SignatureTaskList[] groups = getGroupArray();
        for (SignatureTaskList group : groups) {
            writer.writeRawBytes(group.serialize(indent + "", encoding));
        }

        EArchiwumTask[] styles = getStyleArray();
        for (EArchiwumTask style : styles) {
            writer.writeRawBytes(style.encodeXML(indent + "", encoding));
        }

        List<EncryptingTask> noteList = getNotes();
        for (EncryptingTask note : noteList) {
            writer.writeRawBytes(note.encodeXML(indent + "", encoding));
        }

        List<DecryptingTask> paramFilterList = getParamFilters();
        for (DecryptingTask fil : paramFilterList) {
            writer.writeRawBytes(fil.encodeXML(indent + "", encoding));
        }

        // ROOT_NAME is written only after all child bytes, and getOutput then returns everything
        // the writer collected.
        writer.writeOpenTag(ROOT_NAME);
        return writer.getOutput();
    }

    public static XmlDocumentModel parse(Node root) throws XmlException {
        XmlDocumentModel xmlDM = new XmlDocumentModel();
        xmlDM.setNode(root);
        Node node = root;
        // getXmlEncoding returns null when the owning document's XML declaration names no
        // encoding, in which case the field default stays.
        if (node.getOwnerDocument().getXmlEncoding() != null) {
            xmlDM.encoding = node.getOwnerDocument().getXmlEncoding();
        }

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            String name = null;
            // nodes without a local name (text, comments) are skipped
            if(nodeList.item(i).getLocalName() == null) {
                continue;
            }
            name = nodeList.item(i).getLocalName();
            // A child whose local name matches none of these entries is ignored, and a matching
            // header replaces any earlier one.
            if (name.equals(lookupStrings[5])) {
                LogParams header = LogParams.decode(nodeList.item(i));
                xmlDM.setHeader(header);
            }
            else if (name.equals(lookupStrings[6])) {
                VerifyingTask document = VerifyingTask.decode(nodeList.item(i));
                xmlDM.sheets.add(document);
            }
            else if (name.equals(lookupStrings[11])) {
                SigningTask form = SigningTask.decode(nodeList.item(i));
                xmlDM.formList.add(form);
            }
            else if (name.equals(lookupStrings[1])) {
                SignatureTaskList grp = SignatureTaskList.decode(nodeList.item(i));
                xmlDM.groups.add(grp);
            }
            else if (name.equals(lookupStrings[7])) {
                EArchiwumTask style = EArchiwumTask.decode(nodeList.item(i));
                xmlDM.styles.add(style);
            }
            else if (name.equals(lookupStrings[12])) {
                EncryptingTask note = EncryptingTask.decode(nodeList.item(i));
                xmlDM.notes.add(note);
            }
            else if (name.equals(lookupStrings[3])) {
                DecryptingTask fil = DecryptingTask.decode(nodeList.item(i));
                xmlDM.paramFilters.add(fil);
            }
        }
        // The check counts all child nodes, including the text and comments skipped above. A root
        // holding only whitespace therefore passes and yields an empty model, and only a root with
        // no child nodes at all throws.
        if (nodeList.getLength() == 0) {
            throw new XmlException(lookupStrings[8]);
        }
        return xmlDM;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Appends to the end, so the form is serialized after any forms already present.
     */
    public void addForm(SigningTask form) {
        formList.add(form);
    }

    public void addSheet(VerifyingTask sheet) {
        sheets.add(sheet);
    }

    public void addStyle(EArchiwumTask style) {
        styles.add(style);
    }

    public LogParams getHeader() {
        return  header;
    }

    public void setHeader(LogParams header) {
        this.header = header;
    }


    /**
     * Thirteen entries filled by the static initializer below; this class reads indices 0 through
     * 12.
     */
    private static final String[] lookupStrings;

    // Decodes the packed lookup strings: two packed blocks of length-prefixed chunks, each block with its own key
    static {
        String[] strings = new String[13];
        int count = 0;
        String s = "";
        int packedLength = "".length();
        // The first chunk's length comes from this initial value, 48 for '0', and each later
        // length comes from the single character stored just before that chunk.
        int ch = '0';
        int pos = -1;
        // Each character is XORed with key ^ mask, and mask cycles through seven values by
        // position; with key 40 the first character uses 40 ^ 42 = 2, and in the second block with
        // key 25 it uses 25 ^ 42 = 51.
        int key = 40;
        boolean secondBlock = false;
        while (true) {
            // Skips the length character and moves pos from -1 to 0 on the first pass; after a
            // 48-character first chunk, pos becomes 48, charAt(48) gives the next length, and this
            // increment starts that chunk at 49.
            pos++;
            char[] a = s.substring(pos, pos + ch).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                a[i] = (char) (a[i] ^ (key ^ mask));
                i++;
            } while (i < a.length);
            // intern makes equal decoded names share one String instance.
            strings[count++] = new String(a).intern();
            pos += ch;
            if (pos < packedLength) {
                ch = s.charAt(pos);
                continue;
            }
            // After the first block, the loop resets position, key and first chunk length (11) for
            // the second block, and it stops when that block ends.
            if (secondBlock) {
                break;
            }
            s = "";
            packedLength = "".length();
            ch = 11;
            pos = -1;
            key = 25;
            secondBlock = true;
        }
        lookupStrings = strings;
    }

    /**
     * Static initializers run in textual order, so this reads lookupStrings only after the block
     * above has filled it.
     */
    public static final String ROOT_NAME = (lookupStrings[(10)]);

}
