/*
 * Builds a Group message from a DOM node and signs it with the class label. parse records the root
 * and looks for the first child whose local name is names[0], read through UriResource as
 * certificate info, or names[3], read through AttachmentElement as signature info. Everything
 * depends on the static initializer having decoded names and label.
 */
package pl.com.galmelix.xml.model.parser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements.AbstractMessage;
import pl.com.galmelix.xml.elements.AttachmentElement;
import pl.com.galmelix.xml.elements.UriResource;

public class Group extends AbstractMessage {

    public static String label;
    private static final String[] names;

    public static Group parse(Node rootNode) throws XmlException {
        XmlElement[] registry = ParserContext.getRegistry();
        Group message = new Group();
        message.setNode(rootNode);
        NodeList childNodes = rootNode.getChildNodes();
        // only the first recognised child element is read
        for(int i = 0; registry != null && i < childNodes.getLength(); i++) {
            // Nodes without a local name, such as text between elements, cannot match and are
            // passed over.
            if(childNodes.item(i).getLocalName() == null) continue;
            if(childNodes.item(i).getLocalName().equals(names[0])) {
                message.setCertificateInfo(UriResource.fromNode(childNodes.item(i)));
                break;
            }
            if(childNodes.item(i).getLocalName().equals(names[3])) {
                message.setSignatureInfo(AttachmentElement.fromNode(childNodes.item(i)));
                break;
            }
        }
        // The check is on the raw child count, so whitespace-only children avoid the exception
        // even when nothing matched.
        if(childNodes.getLength() == 0) throw new XmlException(names[2] + label + names[4]);
        return message;
    }

    public byte[] toBytes(String path, String pass) {
        // sign gets the decoded label ahead of the caller's path and pass.
        return sign(label, path, pass);
    }

    static {
        String[] temp = new String[5];
        int count = 0;
        String str = "";
        int length = str.length();
        // The first string starts with a three-character chunk masked with key_1 57.
        char key_0 = 3;
        int key_1 = 57;
        int id = -1;
        int i = -1;
        // each chunk is preceded by its length; the second part uses another key
        while(true) {
            i++;
            char[] chArr = str.substring(i, i + key_0).toCharArray();
            int N = chArr.length;
            int j = 0;
            do {
                int key_2;
                switch(j % 7) {
                    case 0:
                        key_2 = 110;
                        break;
                    case 1:
                        key_2 = 105;
                        break;
                    case 2:
                        key_2 = 109;
                        break;
                    case 3:
                        key_2 = 90;
                        break;
                    case 4:
                        key_2 = 48;
                        break;
                    case 5:
                        key_2 = 12;
                        break;
                    default:
                        key_2 = 17;
                        break;
                }
                // Each character is XORed with key_1 ^ key_2, where key_2 is picked by position
                // modulo 7, so index 7 reuses the value for index 0.
                chArr[j] = (char)(chArr[j] ^ (key_1 ^ key_2));
                j++;
            } while(j < N);
            temp[count++] = new String(chArr).intern();
            i += key_0;
            // The character after each chunk gives the next chunk's length, and the i++ at the
            // loop top skips it.
            if(i < length) {
                key_0 = str.charAt(i);
                continue;
            }
            if(id == 0) break;
            str = "";
            length = "".length();
            // The second string begins with a twelve-character chunk and a different mask.
            key_0 = 12;
            key_1 = 113;
            id = 0;
            i = -1;
        }
        names = temp;
        // The array is published only after all five slots are decoded, and label takes slot 1.
        label = names[1];
    }
}
