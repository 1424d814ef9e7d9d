package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XmlTemplate;

public class ComplexItem extends NodeBase {

    private static final String[] LABELS;
    public static final String NAME;
    private String value;
    private XmlTemplate subItem;
    private TrackList extraItem;

    static {
        String[] labels = new String[6];
        int count = unpack("", '\u0002', 45, labels, 0);
        unpack("", '\u001c', 28, labels, count);
        LABELS = labels;
        NAME = LABELS[3];
    }

    public ComplexItem() {
        value = null;
        subItem = null;
        extraItem = null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public TrackList getExtraItem() {
        return extraItem;
    }

    public void setExtraItem(TrackList extraItem) {
        this.extraItem = extraItem;
    }

    public XmlTemplate getSubItem() {
        return subItem;
    }

    public void setSubItem(XmlTemplate subItem) {
        this.subItem = subItem;
    }

    public static ComplexItem parse(Node node, int level) throws pl.com.galmelix.xml.XmlException, java.net.URISyntaxException,
			org.apache.xml.security.c14n.CanonicalizationException, javax.xml.transform.TransformerException {
        ComplexItem result = new ComplexItem();
        NodeBase registry[] = RegistryElement.getRegistry();
        result.setNode(node);
        result.setIndex(level);
        NamedNodeMap attributes = node.getAttributes();
        Node node1 = attributes.getNamedItem(LABELS[1]);
        // without a registry the children are read from the attribute node itself
        if (registry != null) {
            if (node1 != null) {
                result.setValue(attributes.getNamedItem(LABELS[0]).getNodeValue());
            }
            node1 = node;
        }
        NodeList nodelist = node1.getChildNodes();
        for (int i = 0; ; i++) {
            if (registry != null && i >= nodelist.getLength()) {
                return result;
            }
            String name = nodelist.item(i).getLocalName();
            if (name == null && registry != null) {
                continue;
            }
            boolean matches = name.equals(LABELS[2]);
            if (registry != null) {
                if (matches) {
                    result.setSubItem(XmlTemplate.parse(nodelist.item(i), level));
                }
                matches = nodelist.item(i).getLocalName().equals(LABELS[4]);
            }
            if (matches) {
                result.setExtraItem(TrackList.parse(nodelist.item(i), level));
            }
        }
    }

    private static XmlEngineException passThrough(XmlEngineException xmlengineexception) {
        return xmlengineexception;
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        XmlWriter xmlwriter = new XmlWriter(indent, encoding);
        NodeBase registry[] = RegistryElement.getRegistry();
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(prefix));
        String labels[] = LABELS;
        xmlwriter.writeIndented(stringbuilder.append(labels[5]).toString());
        if(registry != null)
        {
            if(value != null)
                xmlwriter.writeAttribute(labels[0], value);
            xmlwriter.writeBlankLine(valid);
        }
        if(registry != null)
        {
            if(subItem != null)
            {
                byte subBytes[] = subItem.render(prefix, (new StringBuilder(String.valueOf(indent))).toString(), encoding);
                xmlwriter.writeRawBytes(subBytes);
            }
        }
        if(extraItem != null)
        {
            byte extraBytes[] = extraItem.toBytes(prefix, (new StringBuilder(String.valueOf(indent))).toString(), encoding);
            xmlwriter.writeRawBytes(extraBytes);
        }
        xmlwriter.writeOpenTag((new StringBuilder(String.valueOf(prefix))).append(labels[3]).toString());
        return xmlwriter.getOutput();
    }

    // Splits the encoded table into segments (each one after the first is prefixed by its length) and decodes them.
    private static int unpack(String encoded, char firstLength, int key, String[] labels, int count) {
        int length = encoded.length();
        char segmentLength = firstLength;
        int pos = -1;
        do {
            pos++;
            labels[count++] = decode(encoded.substring(pos, pos + segmentLength).toCharArray(), key);
            pos += segmentLength;
            if (pos < length) {
                segmentLength = encoded.charAt(pos);
            }
        } while (pos < length);
        return count;
    }

    private static String decode(char[] chars, int key) {
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 45;
                    break;
                case 5:
                    mask = 69;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

}
