/*
 * Converts a single XML element carrying a boolean between its DOM form and the object. A static
 * initializer builds the string table that supplies the tag name, the serializer argument, the
 * fallback header and the error text. fromNode checks the element's local name, keeps the node,
 * copies its first child's text into the inherited header and derives value from that text.
 * setValue updates value and header together, and encode passes strings[2] to the inherited
 * serializeWith.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class BooleanElement extends AbstractSerializer
{
    public static final String tagName;
    /**
     * Defaults to false, so an element with no text, or with text other than strings[3], reads as
     * false.
     */
    private boolean value = false;
    private static final String[] strings;

    // Decodes the packed string table in two parts, each chunk prefixed by its length.
    static
    {
        final int[] mask = {120, 24, 47, 50, 83, 74, 87};
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '*';
        int offset = -1;
        int key = 18;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with key combined with a mask entry that repeats every 7
                // positions; for example, index 9 uses mask[2].
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // The char that follows a chunk gives the next chunk's length; the loop's offset++
                // then steps past that length char.
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 4;
            offset = -1;
            key = 93;
            secondPart = true;
        }
        strings = decoded;
        tagName = strings[4];
    }

    public BooleanElement()
    {
    }

    public BooleanElement(boolean _value)
    {
        setValue(_value);
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean _value)
    {
        value = _value;
        // Keeps the inherited header in step with value as Boolean.toString text, so the two never
        // disagree after this call.
        header = Boolean.toString(_value);
    }

    public byte[] encode(String xmlDeclaration, String encoding)
    {
        return serializeWith(strings[2], xmlDeclaration, encoding);
    }

    public static BooleanElement fromNode(Node root) throws XmlException
    {
        if (root.getLocalName().equals(tagName)) {
            BooleanElement result = new BooleanElement();
            result.setNode(root);

            Node txt = root.getChildNodes().item(0);

            // An element with no child nodes gets header strings[1] and keeps value false.
            if (txt == null) {
                result.setHeader(strings[1]);
            } else {
                final String text = DomSerializer.identity(txt.getNodeValue());
                result.setHeader(text);
                // The comparison ignores case, and only the first child node is read, so text
                // split across several child nodes is not joined.
                result.value = text.equalsIgnoreCase(strings[3]);
            }

            return result;
        } else {
            throw new XmlException(strings[0]);
        }
    }
}
