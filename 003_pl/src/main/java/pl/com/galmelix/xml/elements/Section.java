package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeHolder {

    private TransactionResponse heading = null;
    public TransactionResponse getHeading() {
        return heading;
    }

    public void setHeading(final TransactionResponse heading) {
        this.heading = heading;
    }

    private TaggedElement content = null;
    public TaggedElement getContent() {
        return content;
    }

    public void setContent(final TaggedElement content) {
        this.content = content;
    }

    private AttributeElement footer;
    public AttributeElement getFooter() {
        return footer;
    }

    public void setFooter(final AttributeElement footer) {
        this.footer = footer;
    }

    private AttributeElement2 remark = null;
    public AttributeElement2 getRemark() {
        return remark;
    }

    public void setRemark(final AttributeElement2 remark) {
        this.remark = remark;
    }

    private String name = null;
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public static Section parse(final Node node) throws XmlException {
        final Section section = new Section();
        section.setNode(node);
        final int active = AbstractRequest.getFlag();
        final NamedNodeMap map = node.getAttributes();
        Node source = map.getNamedItem(Section.STRINGS[0]);
        // with the flag cleared the children of the attribute node are read instead
        if (active != 0) {
            if (source != null) {
                section.setName(map.getNamedItem(Section.STRINGS[6]).getNodeValue());
            }
            source = node;
        }
        final NodeList nodeList = source.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (active == 0) {
                break;
            }
            final String localName = nodeList.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(Section.STRINGS[2])) {
                section.setHeading(TransactionResponse.fromNode(nodeList.item(i)));
            } else if (nodeList.item(i).getLocalName().equals(Section.STRINGS[1])) {
                section.setContent(TaggedElement.parse(nodeList.item(i)));
            }
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(Section.STRINGS[5]);
        }
        return section;
    }
    
    public byte[] serialize(final String password, final String salt) {
        final XmlWriter xw = new XmlWriter(password, salt);
        xw.writeIndented(Section.STRINGS[3]);
        xw.writeAttribute(Section.STRINGS[6], this.name);
        xw.writeBlankLine(active);
        xw.writeRawBytes(this.heading.encode(password + "", salt));
        xw.writeRawBytes(this.content.encrypt(password + "", salt));
        final AttributeElement footer = this.getFooter();
        if (footer != null) {
            xw.writeRawBytes(footer.encode(password + "", salt));
        }
        if (this.remark != null) {
            xw.writeRawBytes(this.remark.serialize(password + "", salt));
        }
        xw.writeOpenTag(Section.STRINGS[4]);
        return xw.getOutput();
    }
    
    public static final String CLOSE_TAG;
    private static final String[] STRINGS;
    
    static {
        // decodes the string table, stored as length-prefixed chunks in two parts
        final String[] strings = new String[7];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 18;
        boolean lastPart = false;
        while (true) {
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 31;
                        break;
                    }
                    case 1: {
                        mask = 110;
                        break;
                    }
                    case 2: {
                        mask = 95;
                        break;
                    }
                    case 3: {
                        mask = 123;
                        break;
                    }
                    case 4: {
                        mask = 43;
                        break;
                    }
                    case 5: {
                        mask = 84;
                        break;
                    }
                    default: {
                        mask = 61;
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
            chunkLength = '/';
            position = -1;
            key = 1;
            lastPart = true;
        }
        STRINGS = strings;
        CLOSE_TAG = STRINGS[4];
    }
}
