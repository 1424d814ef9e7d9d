/*
 * Reads a certificate-type element from a DOM node into a new instance and writes it back out as
 * XML bytes. A static table of eleven strings supplies the attribute names, child names, tag name
 * and error message the methods use. When DataObject.isEnabled() is true, parse takes the
 * certificate type from the element's attributes and walks its child elements, sending each known
 * local name to its decoder. When the flag is off, it looks at an attribute node instead and fills
 * no fields. In both cases it fails when the inspected node has no children.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class ConfigSection2 extends AbstractCertificateType {

    public static final String root;
    /**
     * Filled once by the static block below; every name comparison and message in this class reads
     * entries from it by index.
     */
    private static final String[] strings3;

    // decodes the packed string table
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk is always 7 characters long; each later chunk takes its length from the
        // character that follows the previous chunk.
        int partLength = 7;
        // Starting at -1 lets the pos++ at the loop top land on 0. After a chunk, the pos++ steps
        // past the length character: with length 7, pos goes 0 → 7, the length is read at 7, and
        // the next chunk starts at 8.
        int pos = -1;
        int salt = 28;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                // The key is salt XOR a mask picked by position modulo 7. For example, index 8
                // uses mask 82, so under salt 28 the key is 28 ^ 82 = 78.
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // Two packed blocks are read in turn. The flag stops the loop after the second one, so
            // at most 11 entries are written.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 9;
            pos = -1;
            salt = 62;
            lastBlock = true;
        }
        strings3 = decoded;
        // The public root constant is entry 1 of the decoded table.
        root = strings3[1];
    }

    public byte[] toBytes(String namespace, String schema) {
        // Passes table entry 7, with the namespace and schema, to the inherited encodeXML.
        return encodeXML(strings3[7], namespace, schema);
    }

    public static ConfigSection2 parse(Node root) throws XmlException {
        final ConfigSection2 section = new ConfigSection2();
        section.setNode(root);
        final NamedNodeMap attrs = root.getAttributes();
        // The flag is read once, and that value drives both the attribute handling and the child
        // walk.
        final boolean enabled = DataObject.isEnabled();
        final Node labelAttr = attrs.getNamedItem(strings3[2]);
        final Node parent;
        if (enabled) {
            if (labelAttr != null) {
                // The presence check uses the attribute named by entry 2, but the value comes from
                // the attribute named by entry 10.
                section.setCertificateType(attrs.getNamedItem(strings3[10]).getNodeValue());
            }
            parent = root;
        } else {
            // without the flag the attribute node itself is inspected
            parent = labelAttr;
        }
        final NodeList childNodes = parent.getChildNodes();
        if (enabled) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node child = childNodes.item(i);
                final String localName = child.getLocalName();
                // DOM returns a null local name for text and comment nodes, so they are skipped
                // instead of being compared.
                if (localName == null) {
                    continue;
                }
                // Children with unmatched names are ignored. If a name repeats, the setter is
                // called again with the later node.
                if (localName.equals(strings3[3])) {
                    section.setSubject(Subject.decode(child));
                } else if (localName.equals(strings3[5])) {
                    section.setIssuer(Issuer.decode(child));
                } else if (localName.equals(strings3[4])) {
                    section.setSerial(Serial.decode(child));
                } else if (localName.equals(strings3[9])) {
                    section.setValidFrom(ValidFrom.decode(child));
                } else if (localName.equals(strings3[0])) {
                    section.setValidTo(ValidTo.decode(child));
                } else if (localName.equals(strings3[6])) {
                    section.setBase64Binary(Base64Binary.decode(child));
                }
            }
        }
        try {
            // This check also runs when the flag is off, so an inspected node with no children
            // always raises an exception carrying table entry 8.
            if (childNodes.getLength() == 0) {
                throw new XmlException(strings3[8]);
            }
            return section;
        } catch (XmlException ex) {
            throw wrap(ex);
        }
    }

    /**
     * Returns the same exception it is given, so the caller sees the original.
     */
    private static XmlException wrap(XmlException xe){ return xe; }
}
