package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.content.Group;

public class XmlDocumentModel extends XmlNodeBase {

    private ArrayList<Document2>           sheets   = new ArrayList<Document2>();
    private ArrayList<Form>             formList = new ArrayList<Form>();
    private ArrayList<Group>            groups   = new ArrayList<Group>();
    private ArrayList<Style>            styles   = new ArrayList<Style>();
    private ArrayList<Note>             notes    = new ArrayList<Note>();
    private ArrayList<Filter>           paramFilters   = new ArrayList<Filter>();
    private ConfigSource header = null;
    String encoding = lookupStrings[4];

    public XmlDocumentModel() {
        super();
    }

    public ArrayList<Document2> getSheets() {
        return sheets;
    }

    public ArrayList<Form> getForms() {
        return formList;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    public ArrayList<Style> getStyles() {
        return styles;
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    public ArrayList<Filter> getParamFilters() {
        return paramFilters;
    }

    public void setParamFilters(ArrayList<Filter> filters) {
        this.paramFilters = filters;
    }

    public Document2[] getSheetArray() {
        Document2[] sheetArray = new Document2[sheets.size()];
        return sheets.toArray(sheetArray);
    }

    public Form[] getFormArray() {
        Form[] formArray = new Form[formList.size()];
        return formList.toArray(formArray);
    }

    public Group[] getGroupArray() {
        Group[] groupArray = new Group[groups.size()];
        return groups.toArray(groupArray);
    }

    public Style[] getStyleArray() {
        Style[] styleArray = new Style[styles.size()];
        return styles.toArray(styleArray);
    }

    /**
     * Serializes the model with all its child elements, using the model's encoding.
     * @param indent - indent
     */
    public byte[] serialize(String indent) {

        XmlWriter writer = new XmlWriter(indent, encoding);

        writer.writeText(StringUtil.replace(lookupStrings[0], lookupStrings[2], encoding), true);
        writer.writePrefixed(lookupStrings[9], valid);

        Document2[] docs = getSheetArray();
        for (Document2 document : docs) {
            writer.writeRawBytes(document.serialize(indent + "", encoding));
        }

        Form[] forms = getFormArray();
        for (Form form2 : forms) {
            writer.writeRawBytes(form2.serialize(indent + "", encoding));
        }

        Group[] groups = getGroupArray();
        for (Group group : groups) {
            writer.writeRawBytes(group.serialize(indent + "", encoding));
        }

        Style[] styles = getStyleArray();
        for (Style style : styles) {
            writer.writeRawBytes(style.serialize(indent + "", encoding));
        }

        List<Note> noteList = getNotes();
        for (Note note : noteList) {
            writer.writeRawBytes(note.serialize(indent + "", encoding));
        }

        List<Filter> paramFilterList = getParamFilters();
        for (Filter fil : paramFilterList) {
            writer.writeRawBytes(fil.serialize(indent + "", encoding));
        }

        writer.writeOpenTag(ROOT_NAME);
        return writer.getOutput();
    }

    public static XmlDocumentModel parse(Node root) throws XmlException {
        XmlDocumentModel xmlDM = new XmlDocumentModel();
        xmlDM.setNode(root);
        Node node = root;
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
            if (name.equals(lookupStrings[5])) {
                ConfigSource header = ConfigSource.parse(nodeList.item(i));
                xmlDM.setHeader(header);
            }
            else if (name.equals(lookupStrings[6])) {
                Document2 document = Document2.parse(nodeList.item(i));
                xmlDM.sheets.add(document);
            }
            else if (name.equals(lookupStrings[11])) {
                Form form = Form.parse(nodeList.item(i));
                xmlDM.formList.add(form);
            }
            else if (name.equals(lookupStrings[1])) {
                Group grp = Group.parse(nodeList.item(i));
                xmlDM.groups.add(grp);
            }
            else if (name.equals(lookupStrings[7])) {
                Style style = Style.parse(nodeList.item(i));
                xmlDM.styles.add(style);
            }
            else if (name.equals(lookupStrings[12])) {
                Note note = Note.parse(nodeList.item(i));
                xmlDM.notes.add(note);
            }
            else if (name.equals(lookupStrings[3])) {
                Filter fil = Filter.parse(nodeList.item(i));
                xmlDM.paramFilters.add(fil);
            }
        }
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

    public void addForm(Form form) {
        formList.add(form);
    }

    public void addSheet(Document2 sheet) {
        sheets.add(sheet);
    }

    public void addStyle(Style style) {
        styles.add(style);
    }

    public ConfigSource getHeader() {
        return  header;
    }

    public void setHeader(ConfigSource header) {
        this.header = header;
    }


    private static final String[] lookupStrings;

    // Decodes the packed lookup strings: two packed blocks of length-prefixed chunks, each block with its own key
    static {
        String[] strings = new String[13];
        int count = 0;
        String s = "";
        int packedLength = "".length();
        int ch = '0';
        int pos = -1;
        int key = 40;
        boolean secondBlock = false;
        while (true) {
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
            strings[count++] = new String(a).intern();
            pos += ch;
            if (pos < packedLength) {
                ch = s.charAt(pos);
                continue;
            }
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

    public static final String ROOT_NAME = (lookupStrings[(10)]);

}
