package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.book.Frame2;
import pl.com.galmelix.xml.element2.Request;
import pl.com.galmelix.xml.element3.Page;
import pl.com.galmelix.xml.tasks.EncodeToBase64;
import pl.com.galmelix.xml.tasks.Format;

public class XmlContainer extends XmlNodeBase {
	private static final long serialVersionUID = 193494415964076914L;
	public static final String name;
    private Format primary = null;
    private BooleanElement secondary = null;
    private EncodeToBase64 tertiary = null;
    private ArrayList<Envelope2> childElements = new ArrayList<>();
    private ArrayList<Frame2> itemElements = new ArrayList<Frame2>();
    private ArrayList<Page> entryElements = new ArrayList<Page>();
    private ArrayList<Request> recordElements = new ArrayList<Request>();
    private static final String[] tags;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0016';
        int pos = -1;
        int salt = 91;
        boolean lastBatch = false;
        while (true) {
            pos++;
            char[] c = packed.substring(pos, pos + chunkLength).toCharArray();
            int idx = 0;
            do {
                int key;
                switch (idx % 7) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 17;
                        break;
                    case 2:
                        key = 59;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 20;
                        break;
                    case 5:
                        key = 23;
                        break;
                    default:
                        key = 126;
                        break;
                }
                c[idx] = (char) (c[idx] ^ (salt ^ key));
                idx++;
            } while (idx < c.length);
            decoded[count++] = new String(c).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBatch) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000e';
            pos = -1;
            salt = 126;
            lastBatch = true;
        }
        tags = decoded;
        name = tags[4];
    }

    public XmlContainer() {
        super();
    }

    public BooleanElement getSecondary() {
        return secondary;
    }

    public void setSecondary(BooleanElement secondary) {
        this.secondary = secondary;
    }

    public Format getPrimary() {
        return primary;
    }

    public void setPrimary(Format primary) {
        this.primary = primary;
    }

    public Envelope2[] getChildArray() {
        Envelope2[] ret = new Envelope2[this.childElements.size()];
        ret = this.childElements.toArray(ret);
        return ret;
    }

    public ArrayList<Envelope2> getChildList() {
        return this.childElements;
    }

    public Frame2[] getItemArray() {
        Frame2[] ret = new Frame2[this.itemElements.size()];
        ret = this.itemElements.toArray(ret);
        return ret;
    }

    public ArrayList<Frame2> getItemList() {
        return this.itemElements;
    }

    public Page[] getEntryArray() {
        Page[] ret = new Page[this.entryElements.size()];
        ret = this.entryElements.toArray(ret);
        return ret;
    }

    public Request[] getRecordArray() {
        Request[] ret = new Request[this.recordElements.size()];
        ret = this.recordElements.toArray(ret);
        return ret;
    }

    public ArrayList<Page> getEntryList() {
        return this.entryElements;
    }

    public ArrayList<Request> getRecordList() {
        return this.recordElements;
    }

    public EncodeToBase64 getTertiary() {
        return tertiary;
    }

    public void setTertiary(EncodeToBase64 tertiary) {
        this.tertiary = tertiary;
    }

    public byte[] encode(String indent, String prefix) {
        byte[] primaryBytes = null;
        byte[] secondaryBytes = null;
        byte[] tertiaryBytes = null;
        XmlWriter writer = new XmlWriter(indent, prefix);
        writer.writePrefixed(tags[7], valid);
        primaryBytes = this.primary.encodeXML(indent + "", prefix);
        writer.writeRawBytes(primaryBytes);
        secondaryBytes = this.secondary.encode(indent + "", prefix);
        writer.writeRawBytes(secondaryBytes);
        if (this.tertiary != null) {
            tertiaryBytes = this.tertiary.encodeXML(indent + "", prefix);
            writer.writeRawBytes(tertiaryBytes);
        }
        if (this.getChildList().size() > 0) {
            Envelope2[] children = this.getChildArray();
            int i = 0;
            while (i < children.length) {
                Envelope2 child = children[i];
                byte[] childData = child.encodeXML(indent + "", prefix);
                writer.writeRawBytes(childData);
                i++;
            }
        }
        if (this.getItemList().size() > 0) {
            Frame2[] items = this.getItemArray();
            int i = 0;
            while (i < items.length) {
                Frame2 item = items[i];
                byte[] itemData = item.encodeXML(indent + "", prefix);
                writer.writeRawBytes(itemData);
                i++;
            }
        }
        if (this.getEntryList().size() > 0) {
            Page[] entries = this.getEntryArray();
            int i = 0;
            while (i < entries.length) {
                Page entry = entries[i];
                byte[] entryData = entry.encodeXML(indent + "", prefix);
                writer.writeRawBytes(entryData);
                i++;
            }
        }
        if (this.getRecordList().size() > 0) {
            Request[] requests = this.getRecordArray();
            int i = 0;
            while (i < requests.length) {
                Request request = requests[i];
                byte[] requestData = request.encodeXML(indent + "", prefix);
                writer.writeRawBytes(requestData);
                i++;
            }
        }
        writer.writeOpenTag(name);
        byte[] ret = writer.getOutput();
        return ret;
    }

    public static XmlContainer parse(Node node) throws XmlException {
        XmlContainer ret = new XmlContainer();
        ret.setNode(node);
        NodeList nl = node.getChildNodes();
        int i = 0;
        while (i < nl.getLength()) {
            Node n = nl.item(i);
            String nodeName = n.getLocalName();
            if (nodeName != null) {
                if (nodeName.equals(tags[5])) {
                    Envelope2 child = Envelope2.parseNode(nl.item(i));
                    ret.childElements.add(child);
                } else if (nodeName.equals(tags[8])) {
                    Format primarySection = Format.decode(nl.item(i));
                    ret.setPrimary(primarySection);
                } else if (nodeName.equals(tags[9])) {
                    BooleanElement booleanElement = BooleanElement.fromNode(nl.item(i));
                    ret.setSecondary(booleanElement);
                } else if (nodeName.equals(tags[10])) {
                    EncodeToBase64 metadata = EncodeToBase64.decode(nl.item(i));
                    ret.setTertiary(metadata);
                } else if (nodeName.equals(tags[3])) {
                    Envelope2 child = Envelope2.parseNode(nl.item(i));
                    ret.childElements.add(child);
                } else if (nodeName.equals(tags[2])) {
                    Frame2 frame = Frame2.parse(nl.item(i));
                    ret.itemElements.add(frame);
                } else if (nodeName.equals(tags[1])) {
                    Page page = Page.parse(nl.item(i));
                    ret.entryElements.add(page);
                } else if (nodeName.equals(tags[0])) {
                    Request request = Request.parse(nl.item(i));
                    ret.recordElements.add(request);
                }
            }
            i++;
        }
        if (ret.childElements == null && ret.itemElements == null && ret.recordElements == null) {
            throw new XmlException(tags[6]);
        }
        if (nl.getLength() == 0) {
            throw new XmlException(tags[11]);
        }
        return ret;
    }

    public void addChild(Envelope2 child) {
        this.childElements.add(child);
    }

    public void addEntry(Frame2 frame2) {
        this.itemElements.add(frame2);
    }

    public void addPage(Page page) {
        this.entryElements.add(page);
    }

}
