package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Section extends pl.com.galmelix.xml.XmlElement {
    public static final String ELEMENT;
    private Options options = null;
    private Link2 link = null;
    private static final String[] strings;

    // decodes the element names used below
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\u0007';
        int offset = -1;
        int key = 32;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0011';
            offset = -1;
            key = 8;
            secondPart = true;
        }
        strings = decoded;
        ELEMENT = strings[0];
    }

    public Link2 getLink() {
        return link;
    }

    public void setLink(final Link2 link) {
        this.link = link;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(final Options options) {
        this.options = options;
    }

    public byte[] serialize(String ef, String abc, String encoding) {
        pl.com.galmelix.xml.XmlWriter writer = new pl.com.galmelix.xml.XmlWriter(abc, encoding);

        writer.writePrefixed(ef + strings[3], attributes);
        byte[] linkb = link.serialize(ef, abc + "", encoding);
        writer.writeRawBytes(linkb);
        if (options != null) {
            byte[] optionsb = options.serialize(ef, abc + "", encoding);
            writer.writeRawBytes(optionsb);
        }
        writer.writeOpenTag(ef + strings[0]);
        return writer.getOutput();
    }

    public static Section parse(Node node, int level) throws pl.com.galmelix.xml.XmlException {
        Section data = new Section();
        data.setNode(node);
        data.setLevel(level);

        NodeList n = node.getChildNodes();
        for (int index = 0; index < n.getLength(); index++) {
            String local = n.item(index).getLocalName();
            if (local == null) {
                continue;
            }
            if (local.equals(strings[2])) {
                data.setOptions(Options.parse(n.item(index), level));
            }
            if (n.item(index).getLocalName().equals(strings[1])) {
                data.setLink(Link2.parse(n.item(index), level));
            }
        }
        return data;
    }
}
