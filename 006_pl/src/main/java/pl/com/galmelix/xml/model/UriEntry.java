package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriEntry extends XmlNodeBase {

    public static final String ELEMENT_NAME;
    private URI keyUri = null;
    private URI valueUri;
    private static final String[] STRINGS;

    // Decodes the string table: length-prefixed chunks, each XOR-masked with a per-part salt
    static {
        String[] decoded = new String[9];
        int count = 0;
        String str = "";
        int len = "".length();
        char ch = '+';
        int idx = -1;
        int salt = 62;
        boolean lastPart = false;
        while (true) {
            idx++;
            char[] data = str.substring(idx, idx + ch).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                data[pos] = (char) (data[pos] ^ (salt ^ mask));
                pos++;
            } while (pos < data.length);
            decoded[count++] = new String(data).intern();
            if ((idx += ch) < len) {
                ch = str.charAt(idx);
                continue;
            }
            if (lastPart) {
                break;
            }
            str = "";
            len = "".length();
            ch = '\u0003';
            idx = -1;
            salt = 55;
            lastPart = true;
        }
        STRINGS = decoded;
        ELEMENT_NAME = STRINGS[1];
    }

    public URI getKeyUri() {
        return this.keyUri;
    }

    public void setKeyUri(URI keyUri) {
        this.keyUri = keyUri;
    }

    public URI getValueUri() {
        return this.valueUri;
    }

    public void setValueUri(URI valueUri) {
        this.valueUri = valueUri;
    }

    public byte[] toBytes(String cryptoAlg, String charSet) {
        XmlWriter xmlWriter = new XmlWriter(cryptoAlg, charSet);
        xmlWriter.writePrefixed(STRINGS[2], this.valid);
        if (keyUri != null) {
            ResourceLocator rl = new ResourceLocator();
            rl.setHeader(keyUri.toASCIIString());
            xmlWriter.writeRawBytes(rl.encode(cryptoAlg, charSet));
        }
        FileLocation lastModifiedURI = new FileLocation();
        lastModifiedURI.setHeader(valueUri.toASCIIString());
        xmlWriter.writeRawBytes(lastModifiedURI.transform(cryptoAlg, charSet));
        xmlWriter.writeOpenTag(STRINGS[1]);
        return xmlWriter.getOutput();
    }

    public static UriEntry fromXml(Node element) throws XmlException {
        UriEntry uriEntry = new UriEntry();
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i ++) {
            String localName = nodeList.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[7])) {
                FileLocation lastModifiedURI = FileLocation.fromNode(nodeList.item(i));
                try {
                    uriEntry.setValueUri(lastModifiedURI.toUri());
                } catch (URISyntaxException ex1) {
                    throw new XmlException(STRINGS[6] + lastModifiedURI + STRINGS[5] + STRINGS[1]);
                }
            } else if (localName.equals(STRINGS[4])) {
                ResourceLocator resourceLocator = ResourceLocator.parse(nodeList.item(i));
                try {
                    uriEntry.setKeyUri(resourceLocator.toUri());
                } catch (URISyntaxException ex1) {
                    throw new XmlException(STRINGS[8] + resourceLocator + STRINGS[3] + STRINGS[1]);
                }
            }
        }
        if (nodeList.getLength() == 0) {
            throw new XmlException(STRINGS[0]);
        }
        return uriEntry;
    }

}
