/*
 * Converts between a DOM element and a DataObjectContent that holds either a URI or a Base64Binary
 * payload, and writes it back through the inherited encodeXML. parse walks the element's children,
 * decodes the first child whose local name matches one of two string-table entries, and stops
 * there. When SigningItem's shared static objects array is non-null, the scan ends before any
 * child is examined. Both encode and parse read the string table that the static initializer fills
 * once during class initialization.
 */
package pl.com.galmelix.xml.tasks.auth;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class DataObjectContent extends DataObject {

    public DataObjectContent() {
        super();
    }

    /**
     * Delegates to the inherited encodeXML, passing table entry 4 as its first argument together
     * with the caller's indent and encoding unchanged.
     */
    public byte[] encode(String indent, String encoding) {
        return encodeXML(stringTable[4], indent, encoding);
    }

    public static DataObjectContent parse(Node n) throws XmlException {
        // The shared array is read once, before the loop; any non-null value makes the loop exit
        // on its first pass, so the result keeps only its node and has neither URI nor
        // Base64Binary set.
        XmlBase[] parametersTable = SigningItem.getObjects();

        DataObjectContent dataObjectContent = new DataObjectContent();

        // The source node is stored before any child is decoded, so it is attached even when no
        // matching child is found.
        dataObjectContent.setNode(n);
        NodeList nodeList = n.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            if(parametersTable != null)
                break;
            // Nodes without a local name, such as text nodes, are skipped; this also keeps the
            // equals calls below from being made on null.
            if(nodeList.item(i).getLocalName() == null)
                continue;

            // the first URI or Base64Binary child ends the scan
            if (nodeList.item(i).getLocalName().equals(stringTable[0])) {
                dataObjectContent.setURI(URI.decode(nodeList.item(i)));
                break;
            }
            if(nodeList.item(i).getLocalName().equals(stringTable[2])) {
                Base64Binary base64Binary = Base64Binary.decode(nodeList.item(i));

                dataObjectContent.setBase64Binary(base64Binary);
                break;
            }
        }

        // The error depends only on the element having no child nodes at all. For example, an
        // element whose only child is a whitespace text node passes this check and returns an
        // object with both payload fields unset.
        if(nodeList.getLength() == 0)
            throw new XmlException(stringTable[1]);
        else
            return dataObjectContent;
    }

    private static final String[] stringTable;

    static public final String namespace;

    // Decodes the packed string table: two packed blocks, each part prefixed by its length,
    // every character is xor-ed with the block's key and a key cycling over seven values.
    static {
        // Five entries are produced in order; the entry at index 3 becomes namespace after the
        // loop.
        String[] table = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\003';
        int offset = -1;
        int keyBase = 27;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 14;
                    break;
                case 4:
                    key = 21;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 55;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (keyBase ^ key));
                pos++;
            } while (pos < chars.length);
            table[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = "".length();
            partLength = '\016';
            offset = -1;
            keyBase = 39;
            lastPart = true;
        }
        stringTable = table;
        namespace = stringTable[3];
    }

}
