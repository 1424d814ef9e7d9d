package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements2.ResourceElement;

/**
 * A group of child elements.
 * 
 */

public class NodeGroup extends SignerBase
{

    /**
     * Tag name of this element.
     */
    public final static String tagName;

    /**
     * Serialize this instance to a byte array, assuming a certain prefix and
     * encoding.
     * 
     * @param prefix
     *            prefix used in tags
     * @param encoding
     *            character encoding
     * @return encoded bytes
     */
    public byte[] serialize(String prefix, String encoding)
    {
        return buildMessage(lookupStrings[0], prefix, encoding);
    }

    /**
     * Parse an instance from document tree node.
     * 
     * @param node
     *            document tree node
     * @return parsed object
     * @throws XmlEngineException
     *             XML engine exception (lower level)
     */
    public static NodeGroup parseNode(Node node) throws XmlException
    {

        // Create object.
        NodeGroup obj = new NodeGroup();
        String mode = SignerBase.getSessionKey();
        obj.setNode(node);

        // Walk through child nodes and parse
        // them.
        NodeList children = node.getChildNodes();
        int index = 0;

        if (mode == null)
        {
            while (index < children.getLength())
            {
                String localName = children.item(index).getLocalName();
                if (localName != null)
                {
                    // Parsing stops at the first recognized child.
                    if (localName.equals(lookupStrings[4]))
                    {

                        BinaryResource child1 = BinaryResource.fromNode(children.item(index));
                        obj.setSigner(child1);
                        break;
                    }
                    if (children.item(index).getLocalName().equals(lookupStrings[3]))
                    {

                        ResourceElement child = ResourceElement.parseResource(children.item(index));
                        obj.setEncryptor(child);
                        break;
                    }
                }
                index++;
            }

            if (children.getLength() == 0)
            {
                throw new XmlEngineException(lookupStrings[2]);
            }
            return obj;
        }

        // Walk used when a mode is set; it has no exit of its own.
        boolean first = true;
        while (true)
        {
            boolean matches;
            if (first || index < children.getLength())
            {
                matches = children.item(index).getLocalName().equals(lookupStrings[4]);
            } else
            {
                matches = children.getLength() != 0;
            }
            if (matches)
            {

                ResourceElement child = ResourceElement.parseResource(children.item(index));
                obj.setEncryptor(child);
            }
            index++;
            first = false;
        }

    }
    
    private final static String[] lookupStrings;
    
    static
    {
        
        String[] array = new String[5];
        int index = 0;
        String s1 = "";
        int L1 = "".length();
        int len = 21;
        int start = -1;
        int key = 83;
        boolean secondPart = false;
        
        while (true)
        {
            start++;
            String str = s1.substring(start, start + len);
            char[] cs = str.toCharArray();
            int k = 0;

            do
            {
                cs[k] = (char) (cs[k] ^ (key ^ new int[] { 9, 94, 25, 11,
                        101, 42, 49 }[k % 7]));
                k++;
            } while (k < cs.length);
            str = new String(cs).intern();

            array[index++] = str;
            start += len;
            if (start < L1)
            {
                len = s1.charAt(start);
            } else if (!secondPart)
            {
                s1 = "";
                L1 = "".length();
                len = 12;
                start = -1;
                key = 3;
                secondPart = true;
            } else
            {
                break;
            }
        }
        lookupStrings = array;
        tagName = lookupStrings[1];
    }

}
