/*
 * Holds one digest value as a text key. fromNode builds it from a DOM element's first child text,
 * and encode serializes it through the inherited signBytes. The static initializer fills the
 * strings table when the class loads, and tagName is the same entry that fromNode compares with
 * the element's local name.
 */
package pl.com.galmelix.xml.digest;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class DigestValue
    extends BaseEngine
{
    public final static String tagName;
    private final static String[] strings;

    public DigestValue()
    {
    }

    public byte[] encode(String indent, String encoding)
    {
        return signBytes(strings[1], indent, encoding);
    }

    public static DigestValue fromNode(Node node)
        throws XmlException
    {
        // Only an element whose local name equals tagName (strings[2]) is accepted. Any other name
        // raises an XmlException with strings[0] as its message.
        if(node.getLocalName().equals(strings[2]))
        {
            DigestValue digestvalue = new DigestValue();
            digestvalue.setNode(node);
            // The key is the node value of the element's first child, passed through
            // XmlSerializer.passThrough.
            digestvalue.setKey(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return digestvalue;
        } else
        {
            throw new XmlException(strings[0]);
        }
    }

    static 
    {
        String decoded[] = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 35;
        int position = -1;
        while(true)
        {
            position++;
            char chars[] = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                // Each character is XOR-ed with 60 combined with one of seven constants chosen by
                // its index modulo 7, so index 8 uses the same constant as index 1.
                chars[index] = (char)(chars[index] ^ (60 ^ (index % 7 == 0 ? 15 : index % 7 == 1 ? 52 : index % 7 == 2 ? 35 : index % 7 == 3 ? 97 : index % 7 == 4 ? 76 : index % 7 == 5 ? 22 : 26)));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            // each chunk is followed by the length of the next one
            if((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }
        strings = decoded;
        tagName = strings[2];
    }
}
