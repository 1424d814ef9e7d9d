/*
 * Converts an XML element whose text selects one of three mode constants, reading it from DOM and
 * serializing it back. fromNode checks the local name against tagName, stores the node and copies
 * the first child's text, or an empty string, into the inherited header. It then sorts that header
 * into a mode. Because mode is assigned only inside fromNode, an instance built by the implicit
 * default constructor reports MODE_NONE. encode passes strings[4] to the inherited serializeWith.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class ModeElement extends AbstractSerializer
{
    public static final String tagName;
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    /**
     * Starts as MODE_NONE, and getMode returns it unchanged.
     */
    private int mode = MODE_NONE;
    private static final String[] strings;

    // Decodes the packed string table in two parts, each chunk prefixed by its length.
    static
    {
        final int[] mask = {100, 40, 53, 69, 3, 77, 63};
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\n';
        int offset = -1;
        int key = 96;
        boolean secondPart = false;
        while (true)
        {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                // Each char is XORed with key combined with a mask entry that repeats every 7
                // positions; for example, index 8 uses mask[1].
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength)
            {
                // The char that follows a chunk gives the next chunk's length; offset++ at the top
                // of the loop then skips it.
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 5;
            offset = -1;
            key = 30;
            secondPart = true;
        }
        strings = decoded;
        // tagName is taken from the filled table, and fromNode compares every node's local name
        // against it.
        tagName = strings[0];
    }

    public int getMode()
    {
        return mode;
    }

    public byte[] encode(String xmlDeclaration, String encoding)
    {
        return serializeWith(strings[4], xmlDeclaration, encoding);
    }

    public static ModeElement fromNode(Node root) throws XmlException
    {
        if (root.getLocalName().equals(tagName))
        {
            ModeElement result = new ModeElement();
            result.setNode(root);

            Node txt = root.getChildNodes().item(0);

            if (txt != null)
            {
                result.setHeader(DomSerializer.identity(txt.getNodeValue()));
            } 
            else
            {
                // Using an empty header instead of null lets the equalsIgnoreCase and length
                // checks below run without a null check.
                result.setHeader("");
            }

            // The checks ignore case and run in this order: strings[1] gives MODE_FIRST,
            // strings[3] or empty text gives MODE_NONE, and any other text gives MODE_SECOND. For
            // example, a three-character header matching neither string ends in MODE_SECOND.
            if (result.getHeader().equalsIgnoreCase(strings[1]))
            {
                result.mode = MODE_FIRST;
            }
                
            else
            {
                if (result.getHeader().equalsIgnoreCase(strings[3])) 
                {
                    result.mode = MODE_NONE;
                }
                else
                {
                    // This branch is reached for empty text, which comes from an element with no
                    // children or from an empty first child.
                    if (result.getHeader().length() == 0)
                    {
                        result.mode = MODE_NONE;
                    }
                    else
                    {
                        result.mode = MODE_SECOND;
                    }
                }
            }

            return result;
        }
        else
        {
            // Nodes with any other local name are rejected here.
            throw new XmlException(strings[2]);
        }
    }
}
