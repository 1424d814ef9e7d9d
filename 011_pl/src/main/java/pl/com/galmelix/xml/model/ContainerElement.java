package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ContainerElement extends XmlNodeBase {
    public static final String tagName;

    public static final String childTag;

    private Node node2;

    @Override
    public Node getNode() {
        return node2;
    }

    @Override
    public void setNode(Node node) {
        node2 = node;
    }

    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private TagListElement header ;

    public TagListElement getHeader() {
        return header;
    }

    public void setHeader(TagListElement header) {
        this.header = header;
    }

    private Config trailer;

    public Config getTrailer() {
        return trailer;
    }

    public void setTrailer(Config trailer) {
        this.trailer = trailer;
    }

    private Sheet payload;

    public Sheet getPayload() {
        return payload;
    }

    public void setPayload(Sheet payload) {
        this.payload = payload;
    }

    public static ContainerElement parse(Node node) throws Exception {
        int cnt = Guard.token();
        String localName = node.getLocalName();
        if (localName.equals(names[7])) {
            ContainerElement e = new ContainerElement();
            e.setNode(node);
            Node enabled2 = node.getAttributes().getNamedItem(names[6]);
            Node tnode = enabled2;
            if (cnt != 0) {
                if (enabled2 != null) {
                    String enabled3 = enabled2.getNodeValue();
                    e.setEnabled(new Boolean(enabled3).booleanValue());
                }
                tnode = node;
            }
            NodeList nl = tnode.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++) {
                if (cnt == 0)
                    return e;

                String str = nl.item(i).getLocalName();
                if (str == null)
                    continue;

                if (str.equals(names[4])) {
                    TagListElement tagList = TagListElement.parse(nl.item(i));

                    e.setHeader(tagList);
                    continue;
                }

                str = nl.item(i).getLocalName();

                if (str.equals(names[5])) {
                    Config h = Config.fromNode(nl.item(i));
                    e.setTrailer(h);
                    continue;
                }

                String currentPath = nl.item(i).getLocalName();

                if(currentPath.equals(names[0])){
                    Sheet sheet = Sheet.fromNode(nl.item(i));
                    e.setPayload(sheet);
                }
            }
            e.setNode(node);
            return e;
        } else
            throw new XmlException(names[2]);

    }

    public byte[] serialize(String tab, String endl) {
        XmlWriter w = new XmlWriter(tab, endl);
        int cnt = Guard.counter();
        w.writePrefixed(names[3], valid);
        if (cnt == 0) {
            if (header != null) {
                w.writeRawBytes(header.serialize(tab, endl));
            }
        }
        if (trailer != null) {
            // the trailer is not serialized
        }

        if (payload != null) {
            w.writeRawBytes(payload.toBytes(tab, endl));
        }
        w.writeOpenTag(names[3]);

        return w.getOutput();
    }

    private static final String names[];

    // Decodes the packed string table.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = '\u000e';
        int pos = -1;
        int base = 4;
        boolean lastPart = false;
        while (true) {
            char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 71;
                        break;
                    case 4:
                        key = 54;
                        break;
                    case 5:
                        key = 55;
                        break;
                    default:
                        key = 32;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (base ^ key));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\b';
            pos = -1;
            base = 97;
        }
        names = decoded;
        tagName = names[3];
        childTag = names[1];
    }
}
