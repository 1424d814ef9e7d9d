/*
 * Builds an AuthorElement holding the text of one DOM element through the static fromNode factory.
 * If XmlNodeBase.getRegistry() returns an array, the node's local name must match an entry of the
 * static names table, and the text becomes the first child's node value. Without a registry, the
 * node's own local name is stored as the text. The static initializer fills names and TAG once,
 * when the class loads.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class AuthorElement
    extends XmlNodeBase
{

    public static final String TAG;

    public String getText()
    {
        return text;
    }

    public void setText(String value)
    {
        text = value;
    }

    /**
     * @throws Exception
     */
    public static AuthorElement fromNode(Node node) throws Exception
    {
        // Only whether the registry is null is used here; its contents are not read.
        XmlNodeBase[] elements = XmlNodeBase.getRegistry();
        AuthorElement authorelement = new AuthorElement();
        String name = node.getLocalName();

        if (elements != null) {
            // A mismatched name throws, with the first decoded string as the message, so no partly
            // filled object is returned.
            if (!name.equals(names[1])) {
                throw new XmlException(names[0]);
            }
            // Reads only item(0), so any later child nodes are ignored.
            name = node.getChildNodes().item(0).getNodeValue();
        }

        authorelement.setText(name);
        return authorelement;
    }

    /**
     * Starts empty rather than null, so getText on an unfilled object returns an empty string.
     */
    private String text = "";
    private static final String names[];

    // decodes the element names and messages
    static
    {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first segment. Each later length is the character that follows the
        // previous segment.
        char len = '/';
        int offset = -1;
        while (true)
        {
            char[] chars = data.substring(++offset, offset + len).toCharArray();
            int pos = 0;
            do
            {
                int key;
                // The key cycles every seven characters and restarts with each segment; for
                // example, pos 8 takes case 1, key 65.
                switch (pos % 7) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 65;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 44;
                        break;
                    case 4:
                        key = 40;
                        break;
                    case 5:
                        key = 99;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (67 ^ key));
                pos++;
            }
            while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            if((offset += len) < dataLength)
            {
                len = data.charAt(offset);
            } else
            {
                break;
            }
        }

        names = decoded;
        TAG = names[2];
    }
}
