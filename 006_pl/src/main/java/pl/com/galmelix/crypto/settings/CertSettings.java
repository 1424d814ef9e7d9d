package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CertSettings {
    public static final String rootTag;
    private String subjectTag;
    private String issuerTag;
    private String serialTag;
    private String subject;
    private String issuer;
    private String serial;
    private static final String[] tagNames;

    static {
        // Tag names are stored encoded in two runs of length-prefixed segments
        String[] names = new String[8];
        int count = 0;
        String[] blocks = {"", ""};
        int[] keys = {21, 34};
        int[] firstLengths = {'\u0006', '\u0007'};
        int[] mask = {5, 10, 12, 70, 32, 103, 69};
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int segmentLength = firstLengths[block];
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
                int j = 0;
                do {
                    chars[j] = (char) (chars[j] ^ (keys[block] ^ mask[j % 7]));
                    j++;
                } while (j < chars.length);
                names[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= data.length()) {
                    break;
                }
                segmentLength = data.charAt(pos);
            }
        }
        tagNames = names;
        rootTag = tagNames[7];
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public byte[] toXmlBytes(String key) throws Exception {
        XmlWriter xmlWriter = new XmlWriter("", key);
        xmlWriter.writePrefixed(tagNames[3], true);
        if (issuer != null) {
            xmlWriter.writePrefixed(issuerTag, false);
            xmlWriter.writeEscaped(issuer);
            xmlWriter.writeOpenTag(issuerTag);
        }
        if (serial != null) {
            xmlWriter.writePrefixed(serialTag, false);
            xmlWriter.writeEscaped(serial);
            xmlWriter.writeOpenTag(serialTag);
        }
        if (subject != null) {
            xmlWriter.writePrefixed(subjectTag, false);
            xmlWriter.writeEscaped(subject);
            xmlWriter.writeOpenTag(subjectTag);
        }
        xmlWriter.writeOpenTag(tagNames[7]);
        return xmlWriter.getOutput();
    }

    public CertSettings() {
        subjectTag = tagNames[5];
        issuerTag = tagNames[4];
        serialTag = tagNames[0];
        subject = null;
        issuer = null;
        serial = null;
    }

    public CertSettings(KeyCertInfo keyCertInfo) {
        subjectTag = tagNames[6];
        issuerTag = tagNames[1];
        serialTag = tagNames[2];
        subject = null;
        issuer = null;
        serial = null;
        setIssuer(keyCertInfo.getBasicIssuer());
        setSubject(keyCertInfo.getBasicSubject());
        setSerial(keyCertInfo.getSerial());
    }

    public static CertSettings fromNode(Node node) throws XmlException {
        CertSettings certSettings = new CertSettings();
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(certSettings.subjectTag)) {
                certSettings.setSubject(DomSerializer.identity(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
            }
            if (childNodes.item(i).getLocalName().equals(certSettings.serialTag)) {
                certSettings.setSerial(DomSerializer.identity(childNodes.item(i).getChildNodes().item(0).getNodeValue()));
            }
            if (childNodes.item(i).getLocalName().equals(certSettings.issuerTag)) {
                Node item = childNodes.item(i).getChildNodes().item(0);
                certSettings.setIssuer(DomSerializer.identity(item.getNodeValue()));
            }
        }
        return certSettings;
    }
}
