/*
 * Represents a single text-valued element. parse checks the node's local name against a decoded
 * tag and reads its first child's value. encode hands the value to the base class's
 * buildSignedElement under another decoded tag. Names and the error message come from a table
 * built once at class load by a chunked XOR decoder with its own key and masks.
 */
package pl.com.galmelix.xml.tasks.auth;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class TextTask
    extends XmlElementBase
{
    public static final String VALUE_TAG;
    private static final String[] tags;
    static {
        String[] decoded = new String[3];
        // A single call fills all three slots, starting at index 0.
        decodeChunks(decoded, 0, "", 9, 2);
        tags = decoded;
        VALUE_TAG = tags[2];
    }

    // Splits the data into length-prefixed chunks and stores each decoded chunk in the target array
    private static int decodeChunks(String[] target, int count, String data, int firstLength, int key) {
        int length = data.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = data.charAt(pos);
        }
    }

    private static String decode(String chunk, int key) {
        int[] masks = {122, 117, 68, 58, 9, 121, 84};
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            // XOR is self-inverse, so this turns each encoded char back into text, using key mixed
            // with a mask that repeats every seven positions.
            chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public byte[] encode(String ns, String ans_charset) {
        // The element name written is tags[2], which is exposed as VALUE_TAG, while parse checks
        // the node name against tags[0].
        return buildSignedElement(tags[2], ns, ans_charset);
    }

    public TextTask(String value) {
        // The value field is inherited from XmlElementBase.
        this.value = value;
    }

    public TextTask() {
    }

    public static TextTask parse(Node node) throws XmlException {
        if (node.getLocalName().equals(tags[0])) {
            TextTask textTask = new TextTask();
            textTask.setNode(node);

            // the first child node holds the text value
            Node child = node.getChildNodes().item(0);
            // A node with no children yields an empty string rather than null. Only the first
            // child is read, so any further children are ignored.
            if (child != null) {
                textTask.setValue(
                    DomSerializer.identity(child.getNodeValue()));
            }
            else {
                textTask.setValue("");
            }

            return textTask;
        }
        else {
            // Any other element name is rejected, with tags[1] as the exception message.
            throw new XmlException(tags[1]);
        }
    }
}
