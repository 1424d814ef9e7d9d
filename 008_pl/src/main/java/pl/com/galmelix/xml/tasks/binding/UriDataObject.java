/*
 * Maps a DOM element onto a DataObject carrying a URI or a Base64Binary child and serializes it
 * under a shared namespace. A static string table, decoded once when the class loads, sets
 * namespace as it is built and supplies the child names fromNode looks for and the parts of its
 * error message; toBytes passes namespace to the inherited encodeXML.
 */
package pl.com.galmelix.xml.tasks.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class UriDataObject
extends DataObject
{
    /**
     * Holds the table's last entry once strings() has run; being public and mutable, reassigning
     * it changes every later toBytes call.
     */
    public static String namespace;
    private static final String[] strings = strings();

    // Decodes the string table chunk by chunk from two encoded blocks and sets the namespace.
    private static String[] strings() {
        String[] decoded = new String[5];
        int count = 0;
        String string = "";
        int length = "".length();
        int chunkLength = 3;
        int position = -1;
        int key = 110;
        boolean lastBlock = false;
        while (true) {
            char[] chars = string.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int slot = index % 7;
                // With key 110, the character at index 9 falls in slot 2 with mask 45, so it is
                // XORed with 110 ^ 45 = 67.
                int mask = slot != 0 ? (slot != 1 ? (slot != 2 ? (slot != 3 ? (slot != 4 ? (slot != 5 ? 125 : 14) : 126) : 74) : 45) : 89) : 47;
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = string.charAt(position);
                continue;
            }
            // After the first block the second is read with key 40 and a starting chunk length of
            // 12; the loop ends once that block is used up.
            if (lastBlock) break;
            string = "";
            length = "".length();
            chunkLength = 12;
            position = -1;
            key = 40;
            lastBlock = true;
        }
        namespace = decoded[4];
        return decoded;
    }

    public byte[] toBytes(String prefix, String name) {
        return this.encodeXML(namespace, prefix, name);
    }

    public static UriDataObject fromNode(Node node) throws XmlException {
        UriDataObject uriDataObject = new UriDataObject();
        // A false isEnabled() leaves the child elements unread.
        String guard = isEnabled() ? null : "";
        uriDataObject.setNode(node);
        NodeList nodeList = node.getChildNodes();
        // a non-null guard skips reading the child elements
        if (guard == null) {
            for (int index = 0; index < nodeList.getLength(); ++index) {
                // A child with a null local name, such as a text node, is skipped.
                if (nodeList.item(index).getLocalName() == null) continue;
                if (nodeList.item(index).getLocalName().equals(UriDataObject.strings[0])) {
                    uriDataObject.setURI(URI.decode(nodeList.item(index)));
                    break;
                }
                if (nodeList.item(index).getLocalName().equals(UriDataObject.strings[3])) {
                    uriDataObject.setBase64Binary(Base64Binary.decode(nodeList.item(index)));
                    break;
                }
            }
        }
        // Runs after the scan, so a node with children but no match still returns an object with
        // neither value set.
        if (nodeList.getLength() == 0) throw new XmlException(UriDataObject.strings[1] + namespace + UriDataObject.strings[2]);
        return uriDataObject;
    }
}
