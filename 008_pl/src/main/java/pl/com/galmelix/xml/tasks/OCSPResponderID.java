package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

/**
 * Data object containing OCSP responder id
 */
public class OCSPResponderID extends XmlElementBase {
    public static final String elementName;
    private static final String[] strings;

    static {
        String[] s = new String[3];

        int i = 0;

        // string table; each chunk after the first is prefixed by its length and XOR-masked
        String data = "";
        int length = data.length();
        int j = -1;
        char id = '\u000f';
        int salt = 22;

        while (true) {
            j++;

            char[] chars = data.substring(j, j + id).toCharArray();
            int chr = 0;
            do {
                int mask;
                switch (chr % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[chr] = (char) (chars[chr] ^ (salt ^ mask));
                chr++;
            } while (chr < chars.length);
            s[i++] = new String(chars).intern();

            j += id;
            if (j >= length)
                break;
            id = data.charAt(j);
        }
        strings = s;
        elementName = strings[2];
    }

    /**
     * Default constructor
     */
    public OCSPResponderID() {
    }

    /**
     * Constructor setting the element value
     *
     * @param value data value
     */
    public OCSPResponderID(String value) {
        this.value = value;
    }

    /**
     * Creates an instance of the class based on the XML structure
     *
     * @param node XMLObject to get the data object for
     * @return created object
     */
    public static OCSPResponderID decode(Node node) throws XmlException {
        if (!node.getLocalName().equals(strings[2]))
            throw new XmlException(strings[1]);
        OCSPResponderID object = new OCSPResponderID();
        object.setNode(node);
        Node child = node.getChildNodes().item(0);
        if (child != null)
            object.setValue(DomSerializer.identity(child.getNodeValue()));
        else
            object.setValue("");
        return object;
    }

    @Override
    public byte[] encodeXML(String namespace, String version) {
        return buildSignedElement(strings[0], namespace, version);
    }
}
