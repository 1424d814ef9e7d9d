package pl.com.galmelix.xml.element5;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.element4.Category;
import pl.com.galmelix.xml.element4.Entry;
import pl.com.galmelix.xml.signature.SignatureMethod;

@SuppressWarnings("all")
public class ListElement extends XmlElement
{
    public static final String tagName;
    private static final String[] names3;
    static
    {
        String [] decoded = new String[9];
        int count = 0;
        // Decodes two packed string tables: each chunk is prefixed by its length
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0015';
        int key = 12;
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
                    mask = 11;
                    break;
                    case 1:
                    mask = 112;
                    break;
                    case 2:
                    mask = 8;
                    break;
                    case 3:
                    mask = 95;
                    break;
                    case 4:
                    mask = 80;
                    break;
                    case 5:
                    mask = 76;
                    break;
                    default:
                    mask = 72;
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
                key = 116;
                lastTable = true;
                pos = -1;
            } else {
                break;
            }
        }
        names3 = decoded;
        tagName = names3[4];
    }
    
    public ListElement() 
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
        return encode(prefix, names3[5], formatSpaces, charset);
    }
    
    /**
     * Parse list element
     * @param node Node
     * @param index int
     * @throws XmlEngineException
     */
    public static ListElement parse(Node node, int index) throws XmlEngineException
    {
        ListElement list = new ListElement();
        list.setNode(node);
        list.setIndex(index);
        
        NamedNodeMap attributes = node.getAttributes();
        String [] strings = getSharedStrings();
        Node labelAttribute = attributes.getNamedItem(names3[3]);
        if (strings != null) {
            if (labelAttribute != null) {
                list.setLabel(attributes.getNamedItem(names3[2]).getNodeValue());
            }
        }

        // Parse field block, footer, body and category
        NodeList childNodes = node.getChildNodes();
        String nodeName;
        for (int i = 0; i < childNodes.getLength(); i++) {
            nodeName = childNodes.item(i).getLocalName();
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(names3[7])) {
                list.setFieldBlock(Signature2.parse(childNodes.item(i), index));
            } else if (nodeName.equals(names3[6])) {
                list.setFooter(SignatureMethod.parse(childNodes.item(i)));
            } else if (nodeName.equals(names3[1])) {
                list.setBodyBlock(Entry.parse(childNodes.item(i), index));
            } else if (nodeName.equals(names3[0])) {
                list.setCategory(Category.parse(childNodes.item(i), index));
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlEngineException(names3[8]);
        }

        return list;
    }
}
