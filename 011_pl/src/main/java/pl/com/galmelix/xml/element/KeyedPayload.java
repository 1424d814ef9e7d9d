/*
 * Builds and reads a keyed payload envelope on top of AbstractEnvelope, using a string table that
 * the static block fills in when the class loads. serialize hands one table entry and the caller's
 * prefix and postfix to the inherited buildMessage. parse binds a DOM node, then scans its
 * children for the first one whose local name matches either of two table entries. That child
 * becomes either key info or encrypted data.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class KeyedPayload
    extends
    AbstractEnvelope
{
    public final static String TAG;

    /**
     * Filled once by the static block. Index 0 becomes TAG, 1 and 4 are the child names parse
     * matches, 2 goes to buildMessage, and 3 is the parse error text.
     */
    private final static String[] STRINGS;

    // odszyfrowanie napisów klasy
    static {
        String[] decoded = new String[5];
        int count = 0;
        String source = "";
        int length = source.length();
        char chunkLength = '\u0011';
        int position = -1;
        int key = 22;
        boolean lastSource = false;
        while (true) {
            position++;
            // A chunk is the chunkLength characters after the current position, and the character
            // right after a chunk gives the next chunk's length.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                // Each character is XORed with key ^ mask, where mask cycles through seven values
                // by index mod 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = source.charAt(position);
                continue;
            }
            // The loop makes two passes. The second uses key 114 with a first chunk length of '.',
            // and ends once that source is used up.
            if (lastSource)
                break;
            source = "";
            length = source.length();
            chunkLength = '.';
            position = -1;
            key = 114;
            lastSource = true;
        }
        STRINGS = decoded;
        TAG = STRINGS[0];
    }

    public byte[] serialize(
        String prefix, String postfix)
    {
        return buildMessage(
            STRINGS[2], prefix, postfix);
    }

    public static KeyedPayload parse(
        Node p)
        throws XmlException
    {
        // Read once, so when it is true the loop exits on its first iteration and only the node is
        // set.
        boolean disabled = AbstractEnvelope.isDisabled();
        KeyedPayload msg = new KeyedPayload();
        msg.setNode(p);

        NodeList l = p.getChildNodes();
        for(int i = 0; i < l.getLength(); i++)
        {
            if(disabled)
                break;

            // Nodes other than elements and attributes have a null local name and are skipped.
            String localName = l.item(i).getLocalName();
            if(localName == null)
                continue;

            if(localName.equals(STRINGS[1])) {
                msg.setKeyInfo(UriResource.fromNode(
                    l.item(i)));
                // odczytywany jest tylko pierwszy rozpoznany element
                break;
            }

            if(localName.equals(STRINGS[4])) {
                msg.setEncryptedData(EncodedDataElement.fromNode(
                    l.item(i)));
                break;
            }
        }

        // Throws only when the node has no children at all. A node whose children all fail to
        // match still returns msg with neither field set.
        if(l.getLength() == 0)
                throw new XmlException(
                    STRINGS[3]);
        return msg;
    }
}
