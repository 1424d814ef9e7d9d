/*
 * Reads an element that refers to a certificate either by a URI child or by an embedded
 * Base64Binary child, and writes it back through the inherited encodeXML with a fixed table entry.
 * Its string constants come from two encoded parts decoded one after the other into one
 * twelve-entry table. decode depends on DataObject.getFlag(): when that flag is zero, no child is
 * examined.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class RecipientCertificate extends DataObject {

    public static final String rootName;
    private static final String[] strings;

    // Decodes the class's string table from two encoded parts, each split into length-prefixed chunks.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String[] parts = { "", "" };
        // One key per encoded part, each XORed with the shared mask, so the two parts decode with
        // different key streams.
        int[] partKeys = { 37, 98 };
        int[] mask = { 103, 52, 38, 59, 7, 116, 19 };
        for (int part = 0; part < parts.length; part++) {
            String encoded = parts[part];
            int encodedLength = encoded.length();
            int chunkLength = 3;
            int pos = -1;
            while (true) {
                pos++;
                char[] cs = encoded.substring(pos, pos + chunkLength).toCharArray();
                int index = 0;
                do {
                    cs[index] = (char) (cs[index] ^ (partKeys[part] ^ mask[index % 7]));
                    index++;
                } while (index < cs.length);
                // count is not reset between parts, so the second part's strings follow the first
                // part's in decoded.
                decoded[count++] = new String(cs).intern();
                if ((pos += chunkLength) >= encodedLength) {
                    break;
                }
                chunkLength = encoded.charAt(pos);
            }
        }
        strings = decoded;
        rootName = strings[3];
    }

    public RecipientCertificate() {
    }

    public byte[] encodeXML(String indent, String elementName) {
        return this.encodeXML(strings[9], indent, elementName);
    }

    public static RecipientCertificate decode(Node node) throws XmlException {
        RecipientCertificate xml = new RecipientCertificate();
        int flag = DataObject.getFlag();
        xml.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int index = 0;
        // A zero flag skips the loop entirely, leaving both URI and Base64Binary unset.
        while (index < childNodes.getLength() && flag != 0) {
            String localName = childNodes.item(index).getLocalName();
            // Text and comment nodes have no local name and are passed over.
            if (localName == null) {
                index++;
                continue;
            }
            // The first URI or Base64Binary child ends the scan.
            if (localName.equals(strings[4])) {
                try {
                    URI uri = URI.decode(childNodes.item(index));
                    // The URI value is URL-encoded with the charset named by strings[1], then six
                    // patterns are stripped; replaceAll treats each pattern as a regular
                    // expression, not a literal.
                    uri.setValue(URLEncoder.encode(uri.getValue(), strings[1]).replaceAll(strings[10], "").replaceAll(strings[6], "").replaceAll(strings[5], "").replaceAll(strings[8], "").replaceAll(strings[0], "").replaceAll(strings[11], ""));
                    xml.setURI(uri);
                } catch (Exception e) {
                    // Any failure here, including an unsupported charset, is rethrown as
                    // XmlException with the same message and the original as cause.
                    throw new XmlException(e.getMessage(), e);
                }
                break;
            }
            if (childNodes.item(index).getLocalName().equals(strings[2])) {
                Base64Binary base = Base64Binary.decode(childNodes.item(index));
                xml.setBase64Binary(base);
                break;
            }
            index++;
        }
        // The check runs after the scan, so an element with no children always throws, while one
        // with children but no matching child returns an object with neither part set.
        if (childNodes.getLength() == 0) {
            throw new XmlException(strings[7]);
        }
        return xml;
    }
}
