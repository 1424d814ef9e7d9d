/*
 * Turns a DOM node into a SimpleElement and writes it back out as bytes. parse records the node
 * and its index, then scans the direct children by local name, handing one match to
 * DigestMethod.parse as the key info and another to XmlElementSealer.parseElement as the
 * properties; attributes are never read. encodeBody passes a fixed name from keys to the inherited
 * serialize. Every name comes from the keys table filled when the class loads.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.SignableElement;
import pl.com.galmelix.xml.signature.XmlElementSealer;

public class SimpleElement extends SignableElement {

    public static final String elementName;

    /**
     * Only the name keys[1] is fixed here; the prefix and namespace come from the caller
     * unchanged.
     */
    public byte[] encodeBody(String prefix, String nsName, String nsUrl) {
        return serialize(prefix, keys[1], nsName, nsUrl);
    }

    /**
     * Children matching neither name are ignored, and a repeated name overwrites the earlier value
     * because the setter runs again for each match.
     */
    public static SimpleElement parse(Node node, int index) throws XmlException  {
        SimpleElement element = new SimpleElement();

        element.setNode(node);
        element.setIndex(index);

        NodeList list = node.getChildNodes();
        for(int i = 0; i < list.getLength(); i++)  {
            String ln = list.item(i).getLocalName();
            // DOM gives text and comment nodes a null local name, so whitespace between elements
            // is skipped here.
            if(ln != null)  {
                if(ln.equals(keys[0]))  {
                    element.setKeyInfo(DigestMethod.parse(list.item(i)));
                }
                if(ln.equals(keys[2]))  {
                    element.setProperties(XmlElementSealer.parseElement(list.item(i)));
                }
            }
        }

        return element;
    }

    /**
     * Filled once at class load: entries 0 and 2 select children in parse, entry 1 names the
     * output and entry 3 becomes elementName.
     */
    private static final String keys[];

    // Decodes the string table: length-prefixed parts, XOR-encoded with a key per block
    static {
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 12;
        int position = -1;
        int key = 37;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so the character at index 9 takes case
                // 2, the same as index 2.
                switch (index % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 25;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // The character right after each part holds the next part's length, and the increment
            // at the top of the loop steps past it.
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 11;
            position = -1;
            key = 19;
            lastBlock = true;
        }
        keys = decoded;
        elementName = keys[3];
    }

}
