package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.Envelope2;

public class Part extends XmlNodeBase {

    public static final String separator;

    private boolean parsed = false;

    private String fileName = null;

    private String label = null;

    private String encoding = null;

    private byte[] content = null;

    private Envelope2 part = null;

    private static final String[] lookupKeys;

    public Envelope2 getPart() {
        return part;
    }

    public void setPart(Envelope2 part) {
        this.part = part;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public static Part parse(Node node) throws XmlException {
        Part ret = new Part();
        ret.setNode(node);
        NamedNodeMap attributes = node.getAttributes();
        String[] defaults = BaseXmlProcessor.getDefaults();
        Node attr = attributes.getNamedItem(lookupKeys[8]);
        if (defaults == null) {
            if (attr != null) {
                ret.setFileName(attributes.getNamedItem(lookupKeys[1]).getNodeValue());
            }
            attr = attributes.getNamedItem(lookupKeys[6]);
            if (attr != null) {
                ret.setLabel(attributes.getNamedItem(lookupKeys[5]).getNodeValue());
            }
            attr = attributes.getNamedItem(lookupKeys[4]);
            if (attr != null) {
                ret.setEncoding(attributes.getNamedItem(lookupKeys[7]).getNodeValue());
            }
            attr = node;
        }
        NodeList nodes = attr.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            attr = nodes.item(i);
            if (defaults != null)
                return ret;
            if (attr != null) {
                if (attr.getLocalName() != null) {
                    if (attr.getLocalName().equals(lookupKeys[2])) {
                        ret.setPart(Envelope2.parse(attr));
                        ret.setContent(null);
                    } else if (ret.getEncoding() == null || ret.getEncoding().equals(lookupKeys[3])) {
                        ret.setContent(XmlSerializer.serializeNode(attr, true));
                    }
                } else if (ret.getFileName() != null) {
                    ret.setContent(attr.getNodeValue().getBytes());
                } else if (attr.getLocalName() != null) {
                    if (attr.getLocalName().equals(lookupKeys[0])) {
                        ret.setPart(Envelope2.parse(attr));
                    }
                } else if (attr.getNodeType() == Node.TEXT_NODE) {
                    ret.setContent(attr.getNodeValue().getBytes());
                }
            }
        }
        ret.parsed = true;
        return ret;
    }

    public byte[] encode(String prolog, String elementName) {
        String[] defaults = BaseXmlProcessor.getDefaults();
        XmlWriter ret = new XmlWriter(prolog, elementName);
        if (defaults == null) {
            if (part != null) {
                ret.writePrefixed(Defaults.getPrefix() + lookupKeys[9], valid);
                ret.writeRawBytes(part.build("", elementName));
                ret.writeOpenTag(Defaults.getPrefix() + lookupKeys[10]);
                return ret.getOutput();
            }
            ret.writeIndented(Defaults.getPrefix() + lookupKeys[10]);
        }
        String value = elementName;
        if (defaults == null) {
            if (value != null)
                ret.writeAttribute(lookupKeys[1], fileName);
            if (label != null)
                ret.writeAttribute(lookupKeys[5], label);
            value = encoding;
        }
        if (value != null) {
            ret.writeAttribute(lookupKeys[7], encoding);
        }
        if (defaults == null) {
            if (content == null) {
                ret.writeCloseLine();
                return ret.getOutput();
            }
        }
        if (parsed) {
            ret.writeBlankLine(false);
            if (defaults != null)
                ret.writeBlankLine(valid);
        } else {
            ret.writeBlankLine(valid);
        }
        ret.writeBytes(content);
        ret.writeOpenTag(Defaults.getPrefix() + lookupKeys[10]);
        return ret.getOutput();
    }

    // Decodes the lookup keys in two blocks, each chunk XOR-ed with its block's key.
    static {
        String[] lookupKeys_ = new String[11];
        int lookupKeys_len_ = 0;
        String encodeedKeys_ = "";
        int encSize_ = "".length();
        char offset_ = '\u0014';
        int idx_ = -1;
        int key_ = 81;
        boolean lastBlock_ = false;
        while (true) {
            idx_++;
            char[] chars_ = encodeedKeys_.substring(idx_, idx_ + offset_).toCharArray();
            int i = 0;
            do {
                switch (i % 7) {
                case 0:
                    chars_[i] ^= key_ ^ 66;
                    break;
                case 1:
                    chars_[i] ^= key_ ^ 86;
                    break;
                case 2:
                    chars_[i] ^= key_ ^ 48;
                    break;
                case 3:
                    chars_[i] ^= key_ ^ 64;
                    break;
                case 4:
                    chars_[i] ^= key_ ^ 126;
                    break;
                case 5:
                    chars_[i] ^= key_ ^ 8;
                    break;
                default:
                    chars_[i] ^= key_ ^ 17;
                    break;
                }
                i++;
            } while (i < chars_.length);
            lookupKeys_[lookupKeys_len_++] = new String(chars_).intern();
            if ((idx_ += offset_) < encSize_) {
                offset_ = encodeedKeys_.charAt(idx_);
                continue;
            }
            if (lastBlock_) {
                break;
            }
            encodeedKeys_ = "";
            encSize_ = "".length();
            offset_ = '\u0006';
            idx_ = -1;
            key_ = 84;
            lastBlock_ = true;
        }
        lookupKeys = lookupKeys_;
        separator = lookupKeys[10];
    }
}
