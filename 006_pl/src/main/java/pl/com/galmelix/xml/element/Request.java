package pl.com.galmelix.xml.element;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.Attachment;

public class Request extends XmlNodeBase {

    private Attachment header;
    private Document policy;
    private URI uri;

    public Request() {
        header = null;
        policy = null;
        uri = null;

    }

    public Attachment getHeader() {
        return header;
    }

    public void setHeader(Attachment header) {
        this.header = header;
    }

    public Document getPolicy() {
        return policy;
    }

    public void setPolicy(Document policy) {
        this.policy = policy;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] serialize(String privateKey, String caCert) {
        XmlNodeBase[] registry = Envelope.getRegistry();
        XmlWriter writer = new XmlWriter(privateKey, caCert);
        writer.writeIndented(prefix);
        if (registry != null) {
            if (uri != null) {
                writer.writeAttribute(lookups[3], uri.toASCIIString());
            }
            writer.writeBlankLine(valid);
            writer.writeRawBytes(header.serialize(privateKey + "", caCert));
            writer.writeRawBytes(policy.serialize(privateKey + "",caCert));
            writer.writeOpenTag(prefix);
        }
        return writer.getOutput();
    }

    public static Request parse(Node element) throws XmlException {
        XmlNodeBase[] registry = Envelope.getRegistry();
        try {
            Request requestElement = new Request();
            requestElement.setNode(element);
            NamedNodeMap attrs = element.getAttributes();
            Node uriAttribute = attrs.getNamedItem(lookups[5]);
            Node parent = uriAttribute;
            if (registry != null) {
                if (uriAttribute != null) {
                    requestElement.setUri(new URI(attrs.getNamedItem(lookups[3]).getNodeValue()));
                }
                parent = element;
            }
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getLocalName() == null) {
                    if (registry != null)
                        continue;
                }
                if (registry == null) {
                    if (children.item(i).getLocalName().equals(lookups[4])) {
                        requestElement.setPolicy(Document.parse(children.item(i)));
                    }
                    break;
                }
                if (children.item(i).getLocalName().equals(lookups[4])) {
                    requestElement.setHeader(Attachment.parse(children.item(i)));
                } else if (children.item(i).getLocalName().equals(Document.elementName)) {
                    requestElement.setPolicy(Document.parse(children.item(i)));
                }
            }
            return requestElement;
        } catch (Exception ex) {
            throw new XmlException(lookups[2] + prefix + lookups[0]);
        }
    }

    public static String prefix;

    private static final String[] lookups;
    static {
        // Decodes the lookup strings from two packed blocks, each with its own key.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int key = 68;
        char partLength = '\u0005';
        boolean secondBlock = false;
        int pos = 0;
        while (true) {
            char[] part = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 95;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 122;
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
                key = 55;
                partLength = '\u0007';
                secondBlock = true;
                pos = 0;
            } else {
                break;
            }
        }
        lookups = decoded;
        prefix = lookups[1];
    }
}
