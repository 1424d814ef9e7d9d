package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.element4.Category;
import pl.com.galmelix.xml.element4.Entry;
import pl.com.galmelix.xml.signature.SignatureMethod;

@SuppressWarnings("all")
public class GroupElement extends XmlElement
{
    public static final String tagName;
    private static final String[] names2;
    static
    {
        String [] decoded = new String[9];
        int count = 0;
        // Decodes two packed string tables: each chunk is prefixed by its length
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int key = 20;
        boolean lastTable = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                    mask = 20;
                    break;
                    case 1:
                    mask = 99;
                    break;
                    case 2:
                    mask = 79;
                    break;
                    case 3:
                    mask = 120;
                    break;
                    case 4:
                    mask = 113;
                    break;
                    case 5:
                    mask = 115;
                    break;
                    default:
                    mask = 5;
                    break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!lastTable) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0007';
                key = 77;
                lastTable = true;
                pos = -1;
            } else {
                break;
            }
        }
        names2 = decoded;
        tagName = names2[3];
    }


    
    public GroupElement() 
    {
        super();
    }
    
    /**
     * Return XML representation as bytes
     * @param prefix String
     * @param formatSpaces String
     * @param charset String
     */
    public byte[] toBytes(String prefix, String formatSpaces, String charset) 
    {
        return encode(prefix, names2[6], formatSpaces, charset);
    }
    
    /**
     * Parse group element
     * @param node Node
     * @param index int
     * @throws XmlEngineException
     */
    public static GroupElement parse(Node node, int index) throws XmlEngineException
    {
        GroupElement group = new GroupElement();
        String [] strings = getSharedStrings();
        group.setNode(node);
        group.setIndex(index);
        NamedNodeMap attributes = node.getAttributes();
        Node labelAttribute = attributes.getNamedItem(names2[0]);
        if (strings != null) {
            if (labelAttribute != null) {
                group.setLabel(attributes.getNamedItem(names2[4]).getNodeValue());
            }
        }
        
        NodeList childNodes = node.getChildNodes();
        String nodeName;
        for (int i = 0; i < childNodes.getLength(); i++) {
            nodeName = childNodes.item(i).getLocalName();
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(names2[7])) {
                group.setFieldBlock(Signature2.parse(childNodes.item(i), index));
            } else if (nodeName.equals(names2[8])) {
                group.setFooter(SignatureMethod.parse(childNodes.item(i)));
            } else if (nodeName.equals(names2[1])) {
                group.setBodyBlock(Entry.parse(childNodes.item(i), index));
            } else if (nodeName.equals(names2[5])) {
                group.setCategory(Category.parse(childNodes.item(i), index));
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlEngineException(names2[2]);
        }

        return group;
    }
}
