package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriMap extends XmlNodeBase {
    public static final String ELEMENT_NAME;
    private Map<URI, URI> entries = null;
    private static final String[] STRINGS;

    // Decodes the string table: length-prefixed chunks, each XOR-masked with a per-part salt
    static {
        String[] decoded = new String[6];
        int count = 0;
        String str = "";
        int len = "".length();
        char ch = '\u0006';
        int idx = -1;
        int salt = 69;
        boolean lastPart = false;
        while (true) {
            idx++;
            char[] data = str.substring(idx, idx + ch).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 88;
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
            ch = '*';
            idx = -1;
            salt = 100;
            lastPart = true;
        }
        STRINGS = decoded;
        ELEMENT_NAME = STRINGS[1];
    }

    public UriMap() {
        entries = new HashMap<>();
    }

    public Map<URI, URI> getEntries() {
        return entries;
    }

    public void setEntries(Map<URI, URI> values) {
        entries = values;
    }

    public byte[] toBytes(String cryptoAlg, String charSet) {
        XmlWriter xmlWriter = new XmlWriter(cryptoAlg, charSet);
        xmlWriter.writeIndentedText(STRINGS[5], this.closed);
        Iterator<Map.Entry<URI, URI>> iterator = entries.entrySet().iterator();
        UriEntry uriEntry;
        Map.Entry<URI, URI> entry;
        while (iterator.hasNext()) {
            uriEntry = new UriEntry();
            entry = iterator.next();
            uriEntry.setKeyUri(entry.getKey());
            uriEntry.setValueUri(entry.getValue());
            xmlWriter.writeRawBytes(uriEntry.toBytes(cryptoAlg, charSet));
        }
        xmlWriter.writeElement(STRINGS[1]);
        return xmlWriter.toByteArray();
    }


    public static UriMap fromXml(Node node) throws XmlException {
        UriMap actor = new UriMap();
        actor.setNode(node);
        NodeList nodeList = node.getChildNodes();
        Map<URI, URI> m = new HashMap<>();
        for (int i = 0; i < nodeList.getLength(); i ++) {
            String localName = nodeList.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[3])) {
                UriEntry uriEntry = UriEntry.fromXml(nodeList.item(i));
                URI key = uriEntry.getKeyUri();
                URI value = uriEntry.getValueUri();
                if (key == null) {
                    // Without an explicit key, derive one from the value URI
                    try {
                        key = new URI(ByteUtils.toUriString(value));
                    } catch (URISyntaxException ex) {
                        throw new XmlException(STRINGS[4] + uriEntry + STRINGS[0] + STRINGS[1]);
                    }
                }
                m.put(key, value);
            }
        }
        actor.setEntries(m);
        if (nodeList.getLength() == 0) {
            throw new XmlException(STRINGS[2]);
        }
        return actor;
    }
}
