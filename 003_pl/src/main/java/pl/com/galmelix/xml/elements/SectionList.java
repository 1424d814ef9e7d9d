package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class SectionList extends XmlNodeHolder {

    private Book title = null;
    public Book getTitle() {
        return title;
    }

    public void setTitle(final Book title) {
        this.title = title;
    }

    private ArrayList items = new ArrayList();
    public ArrayList getItems() {
        return items;
    }

    public XmlSectionReader[] getItemArray() {
        final XmlSectionReader[] arr = new XmlSectionReader[this.items.size()];
        return (XmlSectionReader[]) this.items.toArray(arr);
    }
    
    private ReferenceList trailer = null;
    public ReferenceList getTrailer() {
        return trailer;
    }
    
    public void setTrailer(final ReferenceList trailer) {
        this.trailer = trailer;
    }

    public static SectionList parse(final Node node) throws XmlException {
        final SectionList list = new SectionList();
        final int active = AbstractRequest.checkFlag();
        list.setNode(node);
        final NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            // children are only read while the flag is cleared
            if (active != 0) {
                break;
            }
            final String localName = nodeList.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(SectionList.STRINGS[2])) {
                list.setTitle(Book.fromNode(nodeList.item(i)));
            } else if (nodeList.item(i).getLocalName().equals(SectionList.STRINGS[3])) {
                list.items.add(XmlSectionReader.parse(nodeList.item(i)));
            } else if (nodeList.item(i).getLocalName().equals(SectionList.STRINGS[0])) {
                list.setTrailer(ReferenceList.parse(nodeList.item(i)));
            }
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(SectionList.STRINGS[1]);
        }
        return list;
    }
    
    public byte[] serialize(final String password, final String salt) {
        final XmlWriter xw = new XmlWriter(password, salt);
        final int active = AbstractRequest.getFlag();
        xw.writePrefixed(SectionList.STRINGS[5], this.active);
        xw.writeRawBytes(this.title.serialize(password + "", salt));
        final XmlSectionReader[] array = this.getItemArray();
        for (int n = 0; n < array.length; n++) {
            xw.writeRawBytes(array[n].loadBytes(password + "", salt));
            // with the flag cleared the output ends after the first item
            if (active == 0) {
                return xw.getOutput();
            }
        }
        if (this.trailer != null) {
            xw.writeRawBytes(this.trailer.write(password + "", salt));
        }
        xw.writeOpenTag(SectionList.STRINGS[4]);
        return xw.getOutput();
    }
    
    public static final String CLOSE_TAG;
    private static final String[] STRINGS;
    
    static {
        // decodes the string table, stored as length-prefixed chunks in two parts
        final String[] strings = new String[6];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 100;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 51;
                        break;
                    }
                    case 1: {
                        mask = 72;
                        break;
                    }
                    case 2: {
                        mask = 13;
                        break;
                    }
                    case 3: {
                        mask = 58;
                        break;
                    }
                    case 4: {
                        mask = 29;
                        break;
                    }
                    case 5: {
                        mask = 119;
                        break;
                    }
                    default: {
                        mask = 14;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = "".length();
            chunkLength = '\u000f';
            position = -1;
            key = 118;
            lastPart = true;
        }
        STRINGS = strings;
        CLOSE_TAG = STRINGS[4];
    }
}
