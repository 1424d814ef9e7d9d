package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.ContentSection;
import pl.com.galmelix.xml.model.QuaternaryPart;
import pl.com.galmelix.xml.model.XmlElement2;

public class Envelope extends XmlNodeBase {

    ContentSection content;
    TextElement token;
    QuaternaryPart signature;
    Section certificate;
    XmlElement2 timestamp;
    Envelope child;

    public Envelope() {
        super();
        this.token = null;
        this.content = null;
        this.signature = null;
        this.certificate = null;
        this.timestamp = null;
        this.child = null;
    }

    public ContentSection getContent() {
        return content;
    }

    public void setContent(ContentSection content) {
        this.content = content;
    }

    public TextElement getToken() {
        return token;
    }

    public void setToken(TextElement token) {
        this.token = token;
    }

    public QuaternaryPart getSignature() {
        return signature;
    }

    public void setSignature(QuaternaryPart signature) {
        this.signature = signature;
    }

    public XmlElement2 getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(XmlElement2 timestamp) {
        this.timestamp = timestamp;
    }

    public Envelope getChild() {
        return child;
    }

    public void setChild(CopiedEnvelope child) {
        this.child = child;
    }

    public Section getCertificate() {
        return certificate;
    }

    public void setCertificate(Section certificate) {
        this.certificate = certificate;
    }

    public static String prefix;

    public byte[] serialize(String privateKey, String caCert) {
        XmlWriter writer = new XmlWriter(privateKey, caCert);
        XmlNodeBase[] registry = getRegistry();
        writer.writePrefixed(prefix, valid);
        writer.writeRawBytes(token.serialize(privateKey + "", caCert));
        writer.writeRawBytes(content.serialize(privateKey + "", caCert));
        writer.writeRawBytes(signature.serialize(privateKey + "", caCert));
        if (registry != null) {
            if (certificate != null) {
                writer.writeRawBytes(certificate.serialize(privateKey + "", caCert));
            }
            writer.writeRawBytes(timestamp.encodeBytes(privateKey + "", caCert));
        }
        if (registry == null || child != null) {
            writer.writeRawBytes(child.serialize(privateKey + "", caCert));
        }
        writer.writeOpenTag(prefix);
        byte[] returnBytes = writer.getOutput();
        if (registry == null) {
            setTag("");
        }
        return returnBytes;
    }

    public static Envelope parse(Node element) throws XmlException {
        XmlNodeBase[] registry = getRegistry();
        try {
            Envelope envelopeElement = new Envelope();
            envelopeElement.setNode(element);
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getLocalName() == null) {
                    if (registry != null)
                    	continue;
                }
                if (registry == null) {
                    if (children.item(i).getLocalName().equals(lookups[2])) {
                        envelopeElement.setChild(new CopiedEnvelope(Envelope.parse(children.item(i))));
                    }
                    break;
                }
                if (children.item(i).getLocalName().equals(lookups[2])) {
                    envelopeElement.setToken(TextElement.parse(children.item(i)));
                } else if (children.item(i).getLocalName().equals(lookups[1])) {
                    envelopeElement.setContent(ContentSection.parse(children.item(i)));
                } else if (children.item(i).getLocalName().equals(lookups[3])) {
                    envelopeElement.setSignature(QuaternaryPart.parse(children.item(i)));
                } else if (children.item(i).getLocalName().equals(Section.elementName)) {
                    envelopeElement.setCertificate(Section.parse(children.item(i)));
                } else if (children.item(i).getLocalName().equals(lookups[6])) {
                    envelopeElement.setTimestamp(XmlElement2.parseNode(children.item(i)));
                } else if (children.item(i).getLocalName().equals(CopiedEnvelope.rootName)) {
                    envelopeElement.setChild(new CopiedEnvelope(Envelope.parse(children.item(i))));
                }
            }
            return envelopeElement;
        } catch (Exception ex) {
            throw new XmlException(lookups[0] + prefix + lookups[5]);
        }
    }

    private static XmlNodeBase[] registry;

    public static void setRegistry(XmlNodeBase[] x) {
        registry = x;
    }

    public static XmlNodeBase[] getRegistry() {
        return registry;
    }
    private static final String[] lookups;
    static {
        // Decodes the lookup strings from two packed blocks, each with its own key.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int key = 112;
        char partLength = '\u0018';
        setRegistry(new XmlNodeBase[3]);
        boolean secondBlock = false;
        int pos = 0;
        while (true) {
            char[] part = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 62;
                    break;
                default:
                    mask = 23;
                    break;
                }
                part[j] = (char) (part[j] ^ key ^ mask);
                j++;
            } while (j < part.length);
            decoded[count++] = new String(part).intern();
            pos += partLength;
            if (pos < packed.length()) {
                partLength = packed.charAt(pos);
                pos++;
            } else if (!secondBlock) {
                packed = "";
                key = 22;
                partLength = '\u0005';
                secondBlock = true;
                pos = 0;
            } else {
                break;
            }
        }
        lookups = decoded;
        prefix = lookups[4];
    }
}
