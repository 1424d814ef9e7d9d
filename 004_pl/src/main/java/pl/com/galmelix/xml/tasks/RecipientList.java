/*
 * Reads a list of RecipientCertificate entries from an XML element; the class has no encoding
 * method. decode keeps the node and appends, in document order, each child whose local name
 * matches one table entry, decoding it through RecipientCertificate.decode. The three-entry name
 * table comes from a single encoded block processed in the static initialiser.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class RecipientList extends NodeHolder {
    
    public static final String elementName;
    private List<RecipientCertificate> certificates;
    private static final String[] strings;
    
    /**
     * Starts with an empty mutable list that decode appends to through the getter.
     */
    public RecipientList() {
        certificates = new ArrayList<RecipientCertificate>();
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<RecipientCertificate> getCertyfikaty() {
        return certificates;
    }
    
    public void setCertyfikaty(List<RecipientCertificate> certificates) {
        this.certificates = certificates;
    }
    
    /**
     * Unmatched children and nodes with a null local name are skipped, and repeated matching
     * children are all added.
     */
    public static RecipientList decode(Node node) throws XmlException {
        RecipientList r = new RecipientList();
        r.setNode(node);
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            if (localName == null)
                continue;
            if (localName.equals(strings[2])) {
                RecipientCertificate recipCert = RecipientCertificate.decode(children.item(i));
                r.getCertyfikaty().add(recipCert);
            }
        }
        // Throws only when the node has no children at all. Whitespace text alone is enough to
        // pass, giving an empty list.
        if (children.getLength() == 0)
            throw new XmlException(strings[0]);
        return r;
    }
    static {
        // decodes the obfuscated string table
        String[] strings_ = new String[3];
        int idx = 0;
        String data = "";
        int dataLength = data.length();
        int len = 42;
        int offset = -1;
        int key = 78;
        // Only one block exists here, so the loop breaks as soon as the data runs out. Position 6
        // falls to the default offs of 92, and with key 78 the mask is 78 ^ 92 = 18.
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + len).toCharArray();
            int pos = 0;
            do {
                int offs;
                switch (pos % 7) {
                    case 0:
                        offs = 37;
                        break;
                    case 1:
                        offs = 45;
                        break;
                    case 2:
                        offs = 41;
                        break;
                    case 3:
                        offs = 114;
                        break;
                    case 4:
                        offs = 92;
                        break;
                    case 5:
                        offs = 108;
                        break;
                    default:
                        offs = 92;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ offs));
                pos++;
            } while (pos < chars.length);
            strings_[idx++] = new String(chars).intern();
            offset += len;
            if (offset < dataLength) {
                len = data.charAt(offset);
                continue;
            }
            break;
        }
        strings = strings_;
        // elementName is the second table entry.
        elementName = strings_[1];
    }
}
