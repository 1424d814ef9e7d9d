/*
 * Builds a Catalog from a DOM element whose local name must match a decoded entry in names, and
 * records the node through setNode. The child elements fill two fields: a TextList header, and a
 * map of Contact objects keyed by their kind. How much of the tree is read depends on
 * XmlNodeBase.getRegistry(). With a registry, every named child is scanned. Without one, only the
 * first child is checked, for a header. The names table comes from a static initializer that
 * decodes two blocks at class load, so entryTag and childTag are fixed before any parsing.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class Catalog
    extends XmlNodeBase
{

    public static final String entryTag;
    public static final String childTag;

    public HashMap<String, Contact> getProperties()
    {
        return properties;
    }

    public void setProperties(HashMap<String, Contact> hashmap)
    {
        properties = hashmap;
    }

    public TextList getHeader()
    {
        return header;
    }

    public void setHeader(TextList textlist)
    {
        header = textlist;
    }

    /**
     * @throws Exception
     */
    public static Catalog fromNode(Node node) throws Exception
    {
        XmlNodeBase[] elements = XmlNodeBase.getRegistry();
        // A root with another local name skips all parsing and reaches the throw at the end, with
        // names[1] as the message.
        if(node.getLocalName().equals(names[6]))
        {
            Catalog catalog = new Catalog();
            catalog.setNode(node);
            NodeList nodelist = node.getChildNodes();
            int i = 0;
            while(i < nodelist.getLength())
            {
                String childName = nodelist.item(i).getLocalName();
                // The registry is tested inside the loop but never changes, so without a registry
                // the loop runs at most once.
                if(elements == null)
                {
                    // without an element registry only the first child is examined
                    if(childName.equals(names[5]))
                    {
                        catalog.setHeader(TextList.parse(nodelist.item(i)));
                    }
                    break;
                }
                // Text and comment nodes have no local name, so they are skipped by this check.
                if(childName != null)
                {
                    if(childName.equals(names[5]))
                    {
                        // Each matching child gets a fresh map. If several children match, the
                        // last one's map replaces the earlier ones.
                        HashMap hashmap = new HashMap();
                        NodeList nodelist1 = nodelist.item(i).getChildNodes();
                        int j = 0;
                        while(j < nodelist1.getLength())
                        {
                            Node node1 = nodelist1.item(j);
                            String entryName = node1.getLocalName();
                            if(entryName != null && entryName.equals(names[4]))
                            {
                                Contact contact = Contact.fromNode(node1);
                                // A second Contact with the same kind replaces the first, so each
                                // kind keeps only its last entry.
                                hashmap.put(contact.getKind(), contact);
                            }
                            j++;
                        }
                        catalog.setProperties(hashmap);
                    }
                    // This check is separate from the one above, so a later header child
                    // overwrites an earlier header.
                    if(childName.equals(names[2]))
                    {
                        catalog.setHeader(TextList.parse(nodelist.item(i)));
                    }
                }
                i++;
            }
            return catalog;
        }
        throw new XmlException(names[1]);
    }

    private static final String[] names;

    /**
     * Stays null until a header child is parsed, so callers of getHeader must allow for null.
     */
    private TextList header = null;
    /**
     * Starts as an empty map, so getProperties returns an empty map when no matching child is
     * found.
     */
    private HashMap<String, Contact> properties = new HashMap<>();

    // decodes the element names and messages; the second block uses another base key
    static {
        // Holds seven strings in total: the entries of the first block, then those of the second,
        // in decode order.
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char len = '\017';
        int offset = -1;
        int base = 82;
        boolean secondBlock = false;
        while (true)
        {
            char[] chars = data.substring(++offset, offset + len).toCharArray();
            int pos = 0;
            do
            {
                int i2;
                switch (pos % 7) {
                    case 0:
                        i2 = 79;
                        break;
                    case 1:
                        i2 = 44;
                        break;
                    case 2:
                        i2 = 122;
                        break;
                    case 3:
                        i2 = 54;
                        break;
                    case 4:
                        i2 = 53;
                        break;
                    case 5:
                        i2 = 14;
                        break;
                    default:
                        i2 = 32;
                        break;
                }
                // The mask combines the per-position key with base, which is 82 for the first
                // block and 126 for the second.
                chars[pos] = (char) (chars[pos] ^ (base ^ i2));
                pos++;
            }
            while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            if((offset += len) < dataLength)
            {
                len = data.charAt(offset);
                continue;
            }
            // When the first block runs out, the state is reset below to decode the second block.
            // When the second runs out, the loop ends.
            if(secondBlock)
            {
                break;
            }
            data = "";
            dataLength = "".length();
            len = '\017';
            offset = -1;
            base = 126;
            secondBlock = true;
        }

        names = decoded;
        // Both public tags are taken only after both blocks are decoded, because they read from
        // the finished table.
        entryTag = names[3];
        childTag = names[0];
    }
}
