package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.SignatureElement;

/**
 * A record element.
 *
 */
public class XmlRecord extends XmlNodeBase {
    /**
     * Name of the record element, appended to the tag prefix.
     */
    public static final String tagSuffix;

    /**
     * <code>true</code> if object has been read by {@link #fromNode}.
     */
    private boolean parsed = false;

    /**
     * Record title.
     */
    private String title = null;
    /**
     * Record kind.
     */
    private String kind = null;
    /**
     * Record source.
     */
    private String source = null;
    private byte[] data = null;
    /**
     * Parsed content of the record.
     */
    private SignatureElement content = null;

    private static final String[] STRINGS;

    /**
     * Returns parsed content of the record in XML format.
     * @return Parsed content of the record in XML format.
     */
    public SignatureElement getContent() {
        return content;
    }

    /**
     * Sets parsed content of the record in XML format.
     * @param content Parsed content of the record in XML format.
     */
    public void setContent(SignatureElement content) {
        this.content = content;
    }

    /**
     * Returns record kind.
     * @return Record kind.
     */
    public String getKind() {
        return kind;
    }

    /**
     * Sets record kind.
     * @see #getKind()
     * @param kind Record kind.
     */
    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Returns record source.
     * @return Record source.
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets record source.
     * @see #getSource()
     * @param source Record source.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns record data.
     * @see #setData
     * @return Data of the record.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Sets record data.
     * @see #getData
     * @param data Data wrapped by the record.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Returns record title.
     * @return Record title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets record title.
     * @param title Record title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Creates instance of the class using given XML definition.
     * @param definition XML definition.
     * @return Instance of the class.
     * @throws XmlException if definition can't be parsed as
     * record.
     */
    public static XmlRecord fromNode(Node definition) throws Exception {
        String flag = Environment.value();
        XmlRecord result = new XmlRecord();
        result.setNode(definition);

        NamedNodeMap attributes = definition.getAttributes();
        // Attributes and children are read only while the environment value is set.
        Node current = attributes.getNamedItem(STRINGS[10]);
        if (flag != null) {
            if (current != null) {
                result.setTitle(attributes.getNamedItem(
                        STRINGS[2]).getNodeValue());
            }
            current = attributes.getNamedItem(STRINGS[6]);
        }

        if (flag != null) {
            if (current != null) {
                result.setKind(attributes.getNamedItem(
                        STRINGS[7]).getNodeValue());
            }
            current = attributes.getNamedItem(STRINGS[0]);
        }

        if (flag != null) {
            if (current != null) {
                result.setSource(attributes.getNamedItem(
                        STRINGS[3]).getNodeValue());
            }
            current = definition;
        }

        NodeList nodes = current.getChildNodes();

        int itemIndex = 0;

        while (itemIndex < nodes.getLength()) {
            Node item = nodes.item(itemIndex);
            if (flag == null) {
                return result;
            }
            if (item != null) {
                String localName = item.getLocalName();
                if (localName != null) {
                    if (item.getLocalName().equals(STRINGS[4])) {
                        result.setContent(SignatureElement.parse(item));
                        result.setData(null);
                    } else if (result.getSource() == null
                            || result.getSource().equals(STRINGS[5])) {
                        result.setData(DomSerializer.serializeNode(item,
                                true));
                    }
                } else if (result.getTitle() != null) {
                    // If value is in text format, then pass data as is.
                    result.setData(item.getNodeValue().getBytes());
                } else if (item.getLocalName() != null) {
                    if (item.getLocalName().equals(STRINGS[1])) {
                        result.setContent(SignatureElement.parse(item));
                    }
                } else if (item.getNodeType() == Node.TEXT_NODE) {
                    result.setData(item.getNodeValue().getBytes());
                }
            }
            ++itemIndex;
        }

        result.parsed = true;
        return result;
    }

    /**
     * Serializes the record into XML using given indent and new line symbols.
     * @param indent Indentation. This is substituted before each text line.
     * @param newLine New line. This is occurred at the end of each text line.
     * @return XML text representing the record.
     */
    public byte[] serialize(String indent,
            String newLine) {
        String flag = Environment.value();

        XmlWriter writer = new XmlWriter(indent, newLine);

        String[] strings = STRINGS;

        if (flag != null) {
            if (this.content != null) {
                writer.writePrefixed(Defaults.getPrefix()
                        + strings[9],
                        valid);
                writer.writeRawBytes(this.content.serialize("", newLine));
                writer.writeOpenTag(Defaults.getPrefix()
                        + XmlRecord.tagSuffix);
                return writer.getOutput();
            }
            writer.writeIndented(Defaults.getPrefix()
                    + XmlRecord.tagSuffix);
        }
        String value = newLine;
        if (flag != null) {
            if (this.title != null) {
                writer.writeAttribute(strings[2], this.title);
            }
            value = this.kind;
        }
        if (flag != null) {
            if (value != null) {
                writer.writeAttribute(strings[7], this.kind);
            }
            value = this.source;
        }
        if (value != null) {
            writer.writeAttribute(strings[3], this.source);
        }
        if (flag != null && this.data == null) {
            writer.writeCloseLine();
            return writer.getOutput();
        }
        if (this.parsed) {
            writer.writeBlankLine(false);
            if (flag == null) {
                writer.writeBlankLine(valid);
            }
        } else {
            writer.writeBlankLine(valid);
        }
        writer.writeBytes(this.data);
        writer.writeOpenTag(Defaults.getPrefix()
                + XmlRecord.tagSuffix);
        return writer.getOutput();
    }

    static {
        String[] strings = new String[11];
        int index = 0;

        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 8;
        int offset = -1;
        int key = 120;
        boolean lastPart = false;

        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength)
                    .toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[index++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < encodedLength) {
                // Each following chunk is preceded by its length.
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second block of strings uses another key.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 6;
            offset = -1;
            key = 45;
            lastPart = true;
        }
        STRINGS = strings;
        tagSuffix = STRINGS[8];
    }
}
