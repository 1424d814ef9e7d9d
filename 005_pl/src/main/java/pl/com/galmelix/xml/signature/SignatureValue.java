/*
 * Holds one signature value as a text key. fromNode reads it from a DOM element's first child, and
 * encode serializes it through the inherited signBytes. Signature2 uses both methods for its
 * signature value part. The static initializer builds the strings table when the class loads.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.elements2.BaseEngine;

public class SignatureValue
    extends BaseEngine
{
    public final static String tagName;
    private final static String[] strings;

    public SignatureValue()
    {
    }

    public byte[] encode(String indent, String encoding)
    {
        // Passes tagName (strings[0]) to signBytes, whereas fromNode checks for strings[1].
        return signBytes(strings[0], indent, encoding);
    }

    public static SignatureValue fromNode(Node node)
        throws XmlException
    {
        // Any element whose local name is not strings[1] is rejected with an XmlException carrying
        // strings[2].
        if(node.getLocalName().equals(strings[1]))
        {
            SignatureValue signaturevalue = new SignatureValue();
            signaturevalue.setNode(node);
            // The key is the first child's node value, passed through XmlSerializer.passThrough.
            signaturevalue.setKey(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
            return signaturevalue;
        } else
        {
            throw new XmlException(strings[2]);
        }
    }

    static 
    {
        String decoded[] = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 12;
        int position = -1;
        while(true)
        {
            position++;
            char chars[] = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                // Each character is XOR-ed with 121 combined with a constant chosen by its index
                // modulo 7.
                chars[index] = (char)(chars[index] ^ (121 ^ (index % 7 == 0 ? 34 : index % 7 == 1 ? 127 : index % 7 == 2 ? 10 : index % 7 == 3 ? 98 : index % 7 == 4 ? 89 : index % 7 == 5 ? 21 : 18)));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            // each chunk is followed by the length of the next one
            if((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }
        strings = decoded;
        tagName = strings[0];
    }
}
