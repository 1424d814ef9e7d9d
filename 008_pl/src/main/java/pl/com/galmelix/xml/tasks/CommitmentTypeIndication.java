/*
 * Models a single text-valued XML element. encodeXML delegates to the inherited buildSignedElement
 * with a fixed element name from the string table. decode checks the node's local name against
 * another table entry and throws XmlException if it differs. It then takes the element's value
 * from its first child's text, unless DataObject.getFlag() is nonzero or there is no child, in
 * which case the value is an empty string.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class CommitmentTypeIndication extends XmlElementBase {
    
    private static final String[] strings;
    
    public static final String ELEMENT_NAME;
    
    // decodes the string table with key 106
    static {
        String[] strmap = new String[3];
        int n = 0;
        String str = "";
        int i = str.length();
        char qmark = '5';
        int j1 = 106;
        int j = -1;
        while (true) {
            j++;
            char ac[] = str.substring(j, j + qmark).toCharArray();
            int l = 0;
            do {
                char c2;
                switch (l % 7) {
                default:
                    c2 = '\t';
                    break;

                case 0:
                    c2 = 'z';
                    break;

                case 1:
                    c2 = '[';
                    break;

                case 2:
                    c2 = 'h';
                    break;

                case 3:
                    c2 = '|';
                    break;

                case 4:
                    c2 = 'T';
                    break;

                case 5:
                    c2 = '\t';
                    break;
                }
                ac[l] = (char)(ac[l] ^ (j1 ^ c2));
                l++;
            } while (l < ac.length);
            strmap[n++] = (new String(ac)).intern();
            j += qmark;
            // This single-part table ends as soon as the string runs out, filling three slots with
            // key 106.
            if (j >= i)
                break;
            qmark = str.charAt(j);
        }
        strings = strmap;
        ELEMENT_NAME = strings[1];
    }    
    
    public byte[] encodeXML(String nodeName, String prefix) {
        // The name passed is table entry 1, the same entry published as ELEMENT_NAME.
        return buildSignedElement(strings[1], nodeName, prefix);
    }

    public static CommitmentTypeIndication decode(Node node)
        throws XmlException
    {
        int flag = DataObject.getFlag();
        // The flag is read before the name check but only affects the value below, so a wrong
        // local name throws whatever the flag is.
        if(!node.getLocalName().equals(strings[2]))
            throw new XmlException(strings[0]);
        
        CommitmentTypeIndication result = new CommitmentTypeIndication();
        result.setNode(node);
        Node child = node.getChildNodes().item(0);
        // Only the first child is read. An element with no children, or any nonzero flag, gets an
        // empty string rather than null.
        if(flag == 0 && child != null)
            result.setValue(DomSerializer.identity(child.getNodeValue()));
        else
            result.setValue("");
        return result;
    }
 
}
