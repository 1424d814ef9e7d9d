/*
 * Builds an Envelope from a DOM element whose local name matches an entry of the class's decoded
 * string table. It copies two attributes into name and comment and passes matching child elements
 * to the DataElement, ItemListElement and Signature parsers. Every tag check and the error message
 * read the strings array, which the static initializer fills; the JVM runs that initializer before
 * parse is first called. After a successful parse, the pool shared through XmlElement is also
 * updated.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.sign.Signature;

/**
 * XML element with name and comment attributes, a data element, an item list
 * and a signature.
 */
public class Envelope extends XmlElement {

    /**
     * Assigned at the end of the static block from table entry 8, so TAG exists only once decoding
     * has finished.
     */
    public static final String TAG;
    /**
     * Both attributes default to the empty string, so an element without them still gives ""
     * rather than null from the getters.
     */
    private String name = "", comment = "";
    /**
     * The three child parts stay null when no matching child is found, so callers must check them
     * before use.
     */
    private Signature signature = null;
    private DataElement element = null;
    private ItemListElement list = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public DataElement getElement() {
        return element;
    }

    public void setElement(DataElement element) {
        this.element = element;
    }

    public ItemListElement getList() {
        return list;
    }

    public void setList(ItemListElement list) {
        this.list = list;
    }

    /**
     * Returns a filled Envelope only when node is non-null and its local name equals table entry
     * 7. Any other case, including a null node or a null local name, falls through to an
     * XmlException whose message is entry 2. Exceptions thrown by the child parsers propagate
     * unchanged.
     */
    public static Envelope parse(Node node) throws Exception {
        if (node != null) {
            String localName = node.getLocalName();
            if (localName != null && localName.equals(strings[7])) {
                Envelope result = new Envelope();
                // Records the source DOM node on the result through the inherited setter before
                // any attributes or children are read.
                result.setNode(node);
                NamedNodeMap attributes = node.getAttributes();

                String attribute;
                if (attributes.getNamedItem(strings[1]) != null) {
                    attribute = attributes.getNamedItem(strings[0]).getNodeValue();
                    result.setName(attribute);
                }
                if (attributes.getNamedItem(strings[9]) != null) {
                    attribute = attributes.getNamedItem(strings[3]).getNodeValue();
                    result.setComment(attribute);
                }

                NodeList childNodes = node.getChildNodes();

                // read child nodes - deserialize tags
                for (int i = 0; i < childNodes.getLength(); i++) {
                    String childName = childNodes.item(i).getLocalName();
                    // skip nodes without a local name, such as whitespace text
                    if (childName == null) {
                        continue;
                    }
                    if (childName.equals(strings[5])) {
                        DataElement item = DataElement.parse(childNodes.item(i));
                        result.setElement(item);
                    } else if (childNodes.item(i).getLocalName().equals(strings[6])) {
                        ItemListElement item = ItemListElement.parse(childNodes.item(i));
                        result.setList(item);
                    } else if (childNodes.item(i).getLocalName().equals(strings[4])) {
                        Signature item = Signature.parse(childNodes.item(i));
                        result.setSignature(item);
                    }
                }
                // A pool that is already set is replaced by a fresh four-slot NodeBase array after
                // each successful parse; a null pool is left unchanged.
                if (XmlElement.getPool() != null) {
                    XmlElement.setPool(new NodeBase[4]);
                }
                return result;
            }
        }
        throw new XmlException(strings[2]);
    }

    private static final String[] strings;

    // decodes the string table: length-prefixed chunks, each XOR-masked with a key and a 7-step table
    static {
        // Slots are filled in decoding order through count, so an index into strings is the
        // chunk's position across both packed sequences together.
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Gives the first chunk's length; each later length is the single char stored right after
        // the previous chunk.
        int chunkLength = 2;
        int position = -1;
        int key = 5;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by char position and is combined with key;
                // for example, index 8 uses 107, and 5 ^ 107 = 110 is XORed into that char.
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first sequence runs out, the loop restarts once on a second sequence with
            // its own first length and key, appending to the same array. Running out a second time
            // ends the loop.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 22;
            position = -1;
            key = 115;
        }
        strings = decoded;
        TAG = strings[8];
    }
}
