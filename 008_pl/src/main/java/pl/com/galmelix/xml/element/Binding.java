package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.XmlTemplate;

public class Binding extends XmlBase {
    public static final String elementName;
    private String title;
    private XmlTemplate filter;
    private RecordCollection option;
    private static final String[] strings;

    public Binding() {
        this.title = null;
        this.filter = null;
        this.option = null;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String text) {
        this.title = text;
    }

    public RecordCollection getOption() {
        return this.option;
    }

    public void setOption(RecordCollection collection) {
        this.option = collection;
    }

    public XmlTemplate getFilter() {
        return this.filter;
    }

    public void setFilter(XmlTemplate block) {
        this.filter = block;
    }

    public byte[] serialize(String prefix, String indent, String encoding) {
        boolean enabled;
        boolean secondarySet;
        XmlWriter writer;
        writer = new XmlWriter(indent, encoding);
        enabled = Flags.isSecondarySet();
        writer.writeIndented(prefix + strings[1]);
        secondarySet = enabled;
        if (!secondarySet) {
            if (this.title != null) {
                writer.writeAttribute(strings[0], this.title);
            }
            writer.writeBlankLine(this.dirty);
        }
        if (!secondarySet) {
            if (this.filter != null) {
                writer.writeRawBytes(this.filter.render(prefix, indent + "", encoding));
            }
        }
        if (this.option != null) {
            writer.writeRawBytes(this.option.serialize(prefix, indent + "", encoding));
        }
        writer.writeOpenTag(prefix + strings[4]);
        return writer.getOutput();
    }

    public static Binding parse(Node node, int index) throws XmlException, java.net.URISyntaxException,
            org.apache.xml.security.c14n.CanonicalizationException, javax.xml.transform.TransformerException {
        Binding binding;
        boolean secondarySet;
        NamedNodeMap map;
        Node attribute;
        Node parent;
        String name;
        boolean enabled;
        NodeList list;
        binding = new Binding();
        binding.setNode(node);
        binding.setIndex(index);
        secondarySet = Flags.isSecondarySet();
        map = node.getAttributes();
        enabled = secondarySet;
        attribute = map.getNamedItem(strings[3]);
        if (enabled) {
            // With the flag set the children are read from the attribute node.
            parent = attribute;
        } else {
            if (attribute != null) {
                binding.setTitle(map.getNamedItem(strings[0]).getNodeValue());
            }
            parent = node;
        }
        list = parent.getChildNodes();
        int position = 0;
        while (position < list.getLength()) {
            name = list.item(position).getLocalName();
            if (enabled) {
                if (name.equals(strings[5])) {
                    binding.setOption(RecordCollection.parse(list.item(position), index));
                }
                break;
            }
            if (name != null) {
                name = list.item(position).getLocalName();
                if (name.equals(strings[5])) {
                    binding.setFilter(XmlTemplate.parse(list.item(position), index));
                }
                if (list.item(position).getLocalName().equals(strings[2])) {
                    binding.setOption(RecordCollection.parse(list.item(position), index));
                }
            }
            position++;
        }
        return binding;
    }

    private static XmlException passThrough(XmlException exception) {
        return exception;
    }

    // Decodes both packed tables; every part after the first is preceded by its length.
    private static String[] unpackStrings(String text1, String text2) {
        String[] result = new String[6];
        int count = 0;
        String source = text1;
        int limit = source.length();
        char cursor = '\u0002';
        int offset = -1;
        int boost = 3;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars1 = source.substring(offset, offset + cursor).toCharArray();
            int v0 = 0;
            do {
                int mix;
                switch (v0 % 7) {
                    case 0:
                        mix = 40;
                        break;
                    case 1:
                        mix = 24;
                        break;
                    case 2:
                        mix = 37;
                        break;
                    case 3:
                        mix = 45;
                        break;
                    case 4:
                        mix = 45;
                        break;
                    case 5:
                        mix = 16;
                        break;
                    default:
                        mix = 114;
                        break;
                }
                chars1[v0] = (char) (chars1[v0] ^ (boost ^ mix));
                v0++;
            } while (v0 < chars1.length);
            result[count++] = new String(chars1).intern();
            if ((offset += cursor) < limit) {
                cursor = source.charAt(offset);
                continue;
            }
            if (secondPart) {
                return result;
            }
            source = text2;
            limit = source.length();
            cursor = '\u0012';
            offset = -1;
            boost = 87;
            secondPart = true;
        }
    }

    static {
        strings = unpackStrings("", "");
        elementName = strings[4];
    }
}
