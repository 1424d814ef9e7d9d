package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;

public class Project extends NodeBase {
    public static final String closeTag;
    private ArrayList<VerifyingTask> entries = new ArrayList<VerifyingTask>();
    private ArrayList<Document3> groups = new ArrayList<Document3>();
    private ArrayList<SignatureTaskList> records = new ArrayList<SignatureTaskList>();
    private ArrayList<EArchiwumTask> paragraphs = new ArrayList<EArchiwumTask>();
    private ArrayList<SignedDocument> items = new ArrayList<SignedDocument>();
    private ArrayList<ItemList> notes = new ArrayList<ItemList>();
    private XmlAttributes header = null;
    String encoding = Project.strings[5];
    private static final String[] strings;

    // decodes the string table: length-prefixed segments from two blocks, each XOR-masked
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u000b';
        int position = -1;
        int key = 62;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\u000e';
            position = -1;
            key = 64;
            lastBlock = true;
        }
        strings = decoded;
        closeTag = strings[3];
    }

    public ArrayList<VerifyingTask> getEntries() {
        return this.entries;
    }

    public ArrayList<Document3> getGroups() {
        return this.groups;
    }

    public ArrayList<SignatureTaskList> getRecords() {
        return this.records;
    }

    public ArrayList<EArchiwumTask> getParagraphs() {
        return this.paragraphs;
    }

    public ArrayList<SignedDocument> getItems() {
        return this.items;
    }

    public ArrayList<ItemList> getNotes() {
        return this.notes;
    }

    public void setNotes(ArrayList<ItemList> arrayList) {
        this.notes = arrayList;
    }

    public VerifyingTask[] getEntryArray() {
        VerifyingTask[] arrsection2 = new VerifyingTask[this.entries.size()];
        return this.entries.toArray(arrsection2);
    }

    public Document3[] getGroupArray() {
        Document3[] arrdocument3 = new Document3[this.groups.size()];
        return this.groups.toArray(arrdocument3);
    }

    public SignatureTaskList[] getRecordArray() {
        SignatureTaskList[] arrpicture = new SignatureTaskList[this.records.size()];
        return this.records.toArray(arrpicture);
    }

    public EArchiwumTask[] getParagraphArray() {
        EArchiwumTask[] arrmanifest = new EArchiwumTask[this.paragraphs.size()];
        return this.paragraphs.toArray(arrmanifest);
    }

    public byte[] serialize(String string) {
        String sessionKey = SignerBase.getSessionKey();
        XmlWriter xmlWriter = new XmlWriter(string, this.encoding);
        xmlWriter.writeText(StringUtils.replace(strings[7], strings[1], this.encoding), true);
        xmlWriter.writePrefixed(strings[8], this.valid);
        VerifyingTask[] arrsection2 = this.getEntryArray();
        if (sessionKey != null) {
            NodeBase.setLocked(NodeBase.isLocked());
        }
        for (int n = 0; n < arrsection2.length; n++) {
            xmlWriter.writeRawBytes(arrsection2[n].encodeXML(String.valueOf(string), this.encoding));
        }
        Document3[] arrdocument3 = this.getGroupArray();
        for (int n = 0; n < arrdocument3.length; n++) {
            xmlWriter.writeRawBytes(arrdocument3[n].render(String.valueOf(string), this.encoding));
        }
        SignatureTaskList[] arrpicture = this.getRecordArray();
        for (int n = 0; n < arrpicture.length; n++) {
            xmlWriter.writeRawBytes(arrpicture[n].serialize(String.valueOf(string), this.encoding));
        }
        EArchiwumTask[] arrmanifest = this.getParagraphArray();
        for (int n = 0; n < arrmanifest.length; n++) {
            xmlWriter.writeRawBytes(arrmanifest[n].encodeXML(String.valueOf(string), this.encoding));
        }
        List<SignedDocument> list = this.getItems();
        for (int n = 0; n < list.size(); n++) {
            xmlWriter.writeRawBytes(list.get(n).toBytes(String.valueOf(string), this.encoding));
        }
        List<ItemList> noteList = this.getNotes();
        for (int n = 0; n < noteList.size(); n++) {
            xmlWriter.writeRawBytes(noteList.get(n).serialize(String.valueOf(string), this.encoding));
        }
        xmlWriter.writeOpenTag(strings[3]);
        return xmlWriter.getOutput();
    }

    public static Project parse(Node node) throws XmlException {
        Project project = new Project();
        String sessionKey = SignerBase.getSessionKey();
        project.setNode(node);
        Node parent;
        if (sessionKey != null) {
            parent = node.getOwnerDocument();
        } else {
            if (node.getOwnerDocument().getXmlEncoding() != null) {
                project.encoding = node.getOwnerDocument().getXmlEncoding();
            }
            parent = node;
        }
        NodeList nodeList = parent.getChildNodes();
        for (int n = 0; n < nodeList.getLength(); n++) {
            String localName = nodeList.item(n).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[12])) {
                project.setHeader(XmlAttributes.parse(nodeList.item(n)));
            } else if (localName.equals(strings[2])) {
                project.entries.add(VerifyingTask.decode(nodeList.item(n)));
            } else if (localName.equals(strings[0])) {
                project.groups.add(Document3.fromNode(nodeList.item(n)));
            } else if (localName.equals(strings[10])) {
                project.records.add(SignatureTaskList.decode(nodeList.item(n)));
            } else if (localName.equals(strings[9])) {
                project.paragraphs.add(EArchiwumTask.decode(nodeList.item(n)));
            } else if (localName.equals(strings[6])) {
                project.items.add(SignedDocument.fromNode(nodeList.item(n)));
            } else if (localName.equals(strings[11])) {
                project.notes.add(ItemList.parse(nodeList.item(n)));
            }
        }
        if (nodeList.getLength() == 0) {
            throw Project.rethrow(new XmlEngineException(strings[4]));
        }
        return project;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setEncoding(String string) {
        this.encoding = string;
    }

    public void addGroup(Document3 document3) {
        this.groups.add(document3);
    }

    public void addEntry(VerifyingTask section2) {
        this.entries.add(section2);
    }

    public void addParagraph(EArchiwumTask manifest) {
        this.paragraphs.add(manifest);
    }

    public XmlAttributes getHeader() {
        return this.header;
    }

    public void setHeader(XmlAttributes xmlAttributes) {
        this.header = xmlAttributes;
    }

    private static XmlEngineException rethrow(XmlEngineException xmlEngineException) {
        return xmlEngineException;
    }
}
