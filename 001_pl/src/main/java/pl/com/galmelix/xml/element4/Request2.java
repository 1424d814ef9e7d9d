package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Request2 extends NodeBase {
    public static final String ELEMENT;
    private URI uri = null;
    private Credentials credentials = null;
    private Parameters parameters = null;
    private Body2 body = null;

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Body2 getBody() {
        return body;
    }

    public void setBody(Body2 body) {
        this.body = body;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public byte[] serialize(String prefix, String ns, String encoding) {
        XmlWriter writer = new XmlWriter(ns, encoding);
        writer.writeIndented(prefix + strings[5]);
        if (uri != null) {
            writer.writeAttribute(strings[2], uri.toASCIIString());
        }
        writer.writeBlankLine(valid);
        writer.writeRawBytes(credentials.serialize(prefix, String.valueOf(ns), encoding));
        writer.writeRawBytes(parameters.serialize(prefix, String.valueOf(ns), encoding));
        if (body != null) {
            writer.writeRawBytes(body.serialize(prefix, String.valueOf(ns), encoding));
        }
        writer.writeOpenTag(prefix + strings[4]);
        return writer.getOutput();
    }

    public static Request2 parse(Node node, int index) throws XmlEngineException {
        Request2 result = new Request2();
        result.setNode(node);
        result.setIndex(index);
        NamedNodeMap attrs = node.getAttributes();
        try {
            Node uriAttr = attrs.getNamedItem(strings[1]);
            if (uriAttr != null) {
                result.setUri(new URI(attrs.getNamedItem(strings[1]).getNodeValue()));
            }
        } catch (URISyntaxException e) {
            throw new XmlEngineException(e.getMessage(), e);
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[6])) {
                result.setCredentials(Credentials.parse(children.item(i), index));
            }
            if (children.item(i).getLocalName().equals(strings[3])) {
                result.setParameters(Parameters.parse(children.item(i), index));
            }
            if (children.item(i).getLocalName().equals(strings[0])) {
                result.setBody(Body2.parse(children.item(i), index));
            }
        }
        return result;
    }

    private static final String[] strings;

    // decodes the packed string table, read in two blocks with separate stage keys
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0006';
        int position = -1;
        int stageKey = 34;
        boolean lastStage = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (stageKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastStage) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\r';
            position = -1;
            stageKey = 68;
            lastStage = true;
        }
        strings = decoded;
        ELEMENT = strings[4];
    }
}
