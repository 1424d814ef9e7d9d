package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

/**
 * Element containing date and time when the OCSP response was produced
 */
public class OCSPProducedAt extends XmlElementBase {
    public static final String elementName;
    private static final String[] strings;

    static {
        String[] s = new String[3];

        int i = 0;

        // string table; each chunk after the first is prefixed by its length and XOR-masked
        String data = "";
        int length = data.length();
        int j = -1;
        char id = '+';
        int salt = 31;

        while (true) {
            j++;

            char[] chars = data.substring(j, j + id).toCharArray();
            int chr = 0;
            do {
                int mask;
                switch (chr % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 53;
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
        elementName = strings[1];
    }

    /**
     * Default constructor
     */
    public OCSPProducedAt() {
        super();
    }

    /**
     * Constructor setting the element value
     *
     * @param value field value
     */
    public OCSPProducedAt(String value) {
        super();
        this.value = value;
    }

    /**
     * Creates an instance of the class based on the XML structure
     *
     * @param node XMLObject to get the data object for
     * @return created object
     */
    public static OCSPProducedAt decode(Node node) throws XmlException {
        if (!node.getLocalName().equals(strings[1]))
            throw new XmlException(strings[0]);

        OCSPProducedAt object = new OCSPProducedAt();
        object.setNode(node);

        Node child = node.getChildNodes().item(0);
        if (child != null)
            object.setValue(DomSerializer.identity(child.getNodeValue()));
        else
            object.setValue("");

        return object;
    }

    public byte[] encodeXML(String namespace, String version) {
        return buildSignedElement(strings[2], namespace, version);
    }
}
