package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.Entry;
import pl.com.galmelix.xml.crypto.UriMap;

public class Report extends XmlNodeHolder {
    private Envelope header = null;
    private ArrayList entries = new ArrayList();
    private ReferenceList summary = null;
    private UriMap footer = null;
    private static final String[] tagNames;
    public static final String rootTag;

    public ArrayList getEntries() {
        return this.entries;
    }

    public Envelope getHeader() {
        return this.header;
    }

    public void setHeader(Envelope header) {
        this.header = header;
    }

    public Entry[] getEntryArray() {
        Entry[] l = new Entry[this.entries.size()];
        return (Entry[]) this.entries.toArray(l);
    }

    public ReferenceList getSummary() {
        return this.summary;
    }

    public void setSummary(ReferenceList summary) {
        this.summary = summary;
    }

    public UriMap getFooter() {
        return this.footer;
    }

    public void setFooter(UriMap footer) {
        this.footer = footer;
    }

    public byte[] toBytes(String prefix, String lineEnd) {
        XmlWriter writer = new XmlWriter(prefix, lineEnd);
        int flag = AbstractRequest.checkFlag();
        writer.writePrefixed(tagNames[1], active);
        writer.writeRawBytes(this.header.encode(prefix + "", lineEnd));
        for (Entry h : getEntryArray()) {
            writer.writeRawBytes(h.serialize(prefix + "", lineEnd));
            if (flag != 0) {
                break;
            }
        }
        if (flag == 0 && this.footer != null) {
            writer.writeRawBytes(this.footer.serialize(prefix + "", lineEnd));
        }
        if (this.summary != null) {
            writer.writeRawBytes(this.summary.write(prefix + "", lineEnd));
        }
        writer.writeOpenTag(tagNames[5]);
        return writer.getOutput();
    }

    public static Report parse(Node element) throws XmlException {
        int flag = AbstractRequest.getFlag();
        Report rec = new Report();
        rec.setNode(element);
        NodeList nl = element.getChildNodes();
        int i = 0;
        while (true) {
            int index = i;
            if (index >= nl.getLength()) {
                break;
            }
            if (flag == 0) {
                break;
            }
            String name = nl.item(index).getLocalName();
            // child nodes without a local name (text, comments) are skipped
            if (name != null) {
                String name2 = nl.item(index).getLocalName();
                if (name2.equals(tagNames[6])) {
                    rec.setHeader(Envelope.parse(nl.item(index)));
                } else if (name2.equals(tagNames[2])) {
                    rec.entries.add(Entry.parse(nl.item(index)));
                } else if (name2.equals(tagNames[4])) {
                    rec.setFooter(UriMap.parse(nl.item(index)));
                } else if (name2.equals(tagNames[0])) {
                    rec.setSummary(ReferenceList.parse(nl.item(index)));
                }
            }
            i = index + 1;
        }
        if (nl.getLength() == 0) {
            throw new XmlException(tagNames[3]);
        }
        return rec;
    }

    // Decodes the packed tag names: two packed strings, each split into
    // length-prefixed chunks that are XOR-decoded with their own key.
    static {
        String[] strArr = new String[7];
        int count = 0;
        String str = "";
        int length = "".length();
        char c = '\u000b';
        int p = -1;
        int key = 67;
        boolean secondPart = false;
        while (true) {
            p++;
            String chunk = str.substring(p, p + c);
            char[] charArray = chunk.toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                charArray[k] = (char) (charArray[k] ^ (key ^ mask));
                k++;
            } while (k < charArray.length);
            strArr[count++] = new String(charArray).intern();
            p += c;
            if (p < length) {
                c = str.charAt(p);
                continue;
            }
            if (secondPart) {
                break;
            }
            str = "";
            length = "".length();
            c = '\u0011';
            p = -1;
            key = 99;
            secondPart = true;
        }
        tagNames = strArr;
        rootTag = tagNames[5];
    }
}
