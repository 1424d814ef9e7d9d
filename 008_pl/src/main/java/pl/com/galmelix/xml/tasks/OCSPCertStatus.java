package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Data object containing information about certificate status returned from OCSP service
 */
public class OCSPCertStatus extends XmlBase {
    public static final String elementName;
    private static final String[] strings;

    static {
        String[] s = new String[5];

        int i = 0;

        // string table in two blocks; each chunk after the first is prefixed by its length and XOR-masked
        String data = "";
        int length = data.length();
        int j = -1;
        char id = '\u0012';
        int salt = 80;
        boolean lastBlock = false;

        while (true) {
            j++;

            char[] chars = data.substring(j, j + id).toCharArray();
            int chr = 0;
            do {
                int mask;
                switch (chr % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[chr] = (char) (chars[chr] ^ (salt ^ mask));
                chr++;
            } while (chr < chars.length);
            s[i++] = new String(chars).intern();

            j += id;
            if (j < length) {
                id = data.charAt(j);
                continue;
            }
            if (lastBlock)
                break;

            data = "";
            length = data.length();
            id = '\u000e';
            j = -1;
            salt = 75;
            lastBlock = true;
        }
        strings = s;
        elementName = strings[3];
    }

    private OCSPRevocationMessage revocationMessage;

    private OCSPRevocationTime revocationTime;

    /**
     * Default constructor
     */
    public OCSPCertStatus() {
        super();
    }

    @Override
    public byte[] encodeXML(String namespace, String version) {
        XmlWriter w = new XmlWriter(namespace, version);

        w.writeValue(strings[4], dirty);

        if (revocationMessage != null)
            w.writeRawBytes(revocationMessage.encodeXML(namespace, version));

        if (revocationTime != null)
            w.writeRawBytes(revocationTime.encodeXML(namespace, version));

        w.writeElement(strings[3]);
        return w.toByteArray();
    }

    /**
     * Creates an instance of the class based on the XML structure
     *
     * @param node XMLObject to get the data object for
     * @return created object
     */
    public static OCSPCertStatus decode(Node node) throws XmlException {
        OCSPCertStatus object = new OCSPCertStatus();
        NodeList list = node.getChildNodes();
        if (list.getLength() == 0)
            throw new XmlException(strings[2]);
        object.setNode(node);
        for (int i = 0; i < list.getLength(); i++) {
            String name = list.item(i).getLocalName();

            if (name == null)
                continue;
            // the first recognised child completes the object
            if (name.equals(strings[1])) {
                object.setOcspRevocationMessage(OCSPRevocationMessage.decode(list.item(i)));
                return object;
            }
            if (list.item(i).getLocalName().equals(strings[0])) {
                object.setOcspRevocationTime(OCSPRevocationTime.decode(list.item(i)));
                return object;
            }
        }

        return object;
    }

    public OCSPRevocationMessage getOcspRevocationMessage() {
        return revocationMessage;
    }

    public void setOcspRevocationMessage(OCSPRevocationMessage revocationMessage) {
        this.revocationMessage = revocationMessage;
    }

    public OCSPRevocationTime getOcspRevocationTime() {
        return revocationTime;
    }

    public void setOcspRevocationTime(OCSPRevocationTime revocationTime) {
        this.revocationTime = revocationTime;
    }
}
