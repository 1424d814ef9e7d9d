/*
 * Wraps one XML element that carries cipher settings for CryptoSettings2. parse accepts a node
 * only when its local name equals elementName, and keeps the node plus the value of its first
 * child. encrypt passes elementName, the password and the salt to the inherited build. The static
 * block decodes three strings at class load: the middle one becomes elementName, and the other two
 * frame the error message.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.document.TransformBase;

public class CipherSettings3 extends TransformBase {
    public byte[] encrypt(String password, String salt) {
        return build(elementName, password, salt);
    }
    
    public static String elementName;
    
    public static CipherSettings3 parse(Node node) throws XmlException {
        // A node with a null local name throws here instead of reaching the error branch.
        if(node.getLocalName().equals(elementName)) {
            CipherSettings3 settings = new CipherSettings3();
            settings.setNode(node);
            NodeList children = node.getChildNodes();
            // The value comes from the first child only, so an element with no children fails on
            // the next line.
            Node textNode = children.item(0);
            String data = textNode.getNodeValue();
            settings.setValue(DomSerializer.identity(data));
            return settings;
        } else {
            StringBuilder b = new StringBuilder();
            // The message is strings[0], then elementName, then strings[2]; strings[1] is
            // elementName itself, set in the static block.
            b.append(strings[0]).append(elementName).append(strings[2]);
            throw new XmlException(b.toString());
        }
    }
    
    private static final String[] strings;
    
    // Decodes the packed strings: each part is XOR-ed with a fixed key and a rotating 7-entry mask.
    static {
        String[] str = new String[3];
        int i = 0;
        String packed = "";
        int length = packed.length();
        int partLength = 24;
        int a = -1;
        
        while(true) {
            a += 1;
            char[] array = packed.substring(a, a + partLength).toCharArray();
            
            int key = 15;
            int q2 = 0;
            
            do {
                // With key 15, index 0 is XOR-ed with 15^99 = 108 and index 8 (8 % 7 = 1) with
                // 15^45 = 34.
                array[q2] = (char) (array[q2] ^ (key ^ (q2 % 7 == 0 ? 99 : (q2 % 7 == 1 ? 45 : (q2 % 7 == 2 ? 108 : (q2 % 7 == 3 ? 29 : (q2 % 7 == 4 ? 44 : (q2 % 7 == 5 ? 43 : 60))))))));
                q2 += 1;
            } while(q2 < array.length);
            
            String ss = new String(array).intern();
            str[i++] = ss;
            a += partLength;
            
            if(a < length) {
                // The next part's length is read from the char right after the current part; the
                // loop stops once that position reaches the end of packed.
                partLength = packed.charAt(a);
            } else {
                break;
            }
        }
        
        strings = str;
        elementName = strings[1];
    }
}
