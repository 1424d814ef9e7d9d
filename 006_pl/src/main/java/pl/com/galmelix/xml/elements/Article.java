package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Article extends XmlNodeBase {
    private static final String[] strings;
    public static final String suffix;
    private String name = null;
    private Header5 header = null;
    private ElementListQ metadata = null;
    private RecordList footer = null;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Header5 getHeader() {
        return this.header;
    }

    public void setHeader(Header5 header) {
        this.header = header;
    }

    public ElementListQ getMetadata() {
        return this.metadata;
    }

    public void setMetadata(ElementListQ metadata) {
        this.metadata = metadata;
    }

    public RecordList getFooter() {
        return this.footer;
    }

    public void setFooter(RecordList footer) {
        this.footer = footer;
    }

    public byte[] toBytes(String prefix, String indent, String encoding) {
        XmlWriter writer = new XmlWriter(indent, encoding);
        writer.writeIndented(prefix + strings[2]);
        int[] flags = Part.getFlags();
        if (flags == null) {
            if (this.name != null) {
                writer.writeAttribute(strings[3], this.name);
            }

            writer.writeBlankLine(valid);
        }

        if (flags == null) {
            if (this.header != null) {
                writer.writeRawBytes(this.header.toBytes(prefix, indent + "", encoding));
            }

            if (flags == null) {
                if (this.metadata != null) {
                    writer.writeRawBytes(this.metadata.serialize(prefix, indent + "", encoding));
                }
            }
        }

        if (this.footer != null) {
            writer.writeRawBytes(this.footer.serialize(prefix, indent + "", encoding));
        }

        writer.writeOpenTag(prefix + strings[6]);
        return writer.getOutput();
    }

    public static Article parse(Node node, int index) throws XmlException {
        Article article = new Article();
        article.setNode(node);
        int[] flags = Part.getFlags();
        article.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        Node nameAttribute = attributes.getNamedItem(strings[4]);
        Node parent;
        if (flags != null) {
            parent = nameAttribute;
        } else {
            if (nameAttribute != null) {
                article.setName(attributes.getNamedItem(strings[4]).getNodeValue());
            }

            parent = node;
        }

        NodeList children = parent.getChildNodes();
        int position = 0;

        while (position < children.getLength()) {
            try {
                String localName = children.item(position).getLocalName();
                if (flags != null || localName != null) {
                    boolean matches = children.item(position).getLocalName().equals(strings[0]);
                    if (flags == null) {
                        if (matches) {
                            article.setHeader(Header5.parse(children.item(position), index));
                        }

                        matches = children.item(position).getLocalName().equals(strings[5]);
                    }

                    if (flags == null) {
                        if (matches) {
                            article.setMetadata(ElementListQ.parse(children.item(position), index));
                        }

                        matches = children.item(position).getLocalName().equals(strings[1]);
                    }

                    if (matches) {
                        article.setFooter(RecordList.parse(children.item(position), index));
                    }
                }
            } catch (XmlException e) {
                try {
                    throw wrapException(e);
                } catch (XmlException rethrown) {
                    throw wrapException(rethrown);
                }
            }

            position++;
            if (flags != null) {
                break;
            }
        }

        return article;
    }

    private static XmlException wrapException(XmlException exception) {
        return exception;
    }

    static {
        // Decodes the packed string table: two blocks of length-prefixed chunks, each XOR-masked by position
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0007';
        int offset = -1;
        int key = 123;
        boolean lastBlock = false;

        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 124;
                        break;
                }

                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            } while (position < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }

            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = data.length();
            chunkLength = '\b';
            offset = -1;
            key = 94;
            lastBlock = true;
        }

        strings = decoded;
        suffix = strings[6];
    }
}
