/*
 * Binds an XML node into a Resources container. parseNode creates the instance, initializes it
 * from the node, then scans its children and hands at most one recognized child to ResourceElement
 * or EmbeddedFile parsing. The static initializer fills the labels table with the element names
 * and the error text, and sets keyName from it. toBytes passes keyName with the value and password
 * to the inherited encodeElement.
 */
package pl.com.galmelix.xml.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.model.Registry;

public class Document2 extends Resources {

    /**
     * Public and non-final, so other code can reassign it; toBytes and the parseNode error message
     * use whatever value it holds when they run.
     */
    public static String keyName;
    private static final String[] labels;

    public byte[] toBytes(String value, String password) {
        return encodeElement(keyName, value, password);
    }

    /**
     * Creates a new instance of Document2 by parsing the specified XML node.
     * @param host the input XML node.
     * @return a new Document2 instance.
     * @throws Exception if the node has no child nodes or a child cannot be parsed.
     */
    public static Document2 parseNode(Node host) throws Exception {
        XmlElement[] childTypes = Registry.getElements();
        Document2 instance = new Document2();
        instance.initFromNode(host);
        NodeList childNodes = host.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            // children are only read while no child types are registered
            if (childTypes != null) {
                break;
            }
            String childName = childNodes.item(i).getLocalName();
            // Text, comment and other non-element nodes can report a null local name, so they are
            // skipped rather than compared.
            if (childName == null) {
                continue;
            }

            if (childName.equals(labels[3])) {
                ResourceElement resource = ResourceElement.parseResource(childNodes.item(i));
                instance.addResource(resource);
                // only the first recognized child is read
                break;
            } else if(childName.equals(labels[2])) {
                EmbeddedFile resource = EmbeddedFile.fromNode(childNodes.item(i));
                instance.addEmbeddedFile(resource);
                break;
            }

        }

        // Only the raw child count is checked, so a node holding just whitespace text passes even
        // when no resource was added.
        if (childNodes.getLength() == 0) {
            throw new Exception(labels[0] + keyName + labels[4]);
        }

        return instance;
    }

    // Decodes the packed label strings.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 24;
        int position = -1;
        int key = 124;
        boolean secondPart = false;

        // Each pass takes the chunkLength characters after position and XORs each one with key
        // combined with a constant picked by its index modulo 7. The character right after the
        // chunk gives the next chunk's length.
        while(true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ (key ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 45 : 14) : 15) : 127) : 2) : 55) : 33)));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }

            // When the first packed string runs out, the loop restarts on a second string with its
            // own first chunk length and key; running out a second time ends it.
            packed = "";
            packedLength = "".length();
            chunkLength = 3;
            position = -1;
            key = 14;
            secondPart = true;
        }

        labels = decoded;
        keyName = labels[1];
    }

}
