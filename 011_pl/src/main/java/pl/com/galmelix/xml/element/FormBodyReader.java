/*
 * Reads one XML element into an AbstractEnvelope subclass and can serialise it back through the
 * inherited buildMessage. A static initializer fills a private string table that supplies the
 * element names, the error message and the public name constant. parse first stores the node, then
 * scans its children and keeps only the first one that matches either of two names. A matching
 * child becomes key info or encrypted data; for key info, the identifier is URL-encoded and then
 * cleaned.
 */
package pl.com.galmelix.xml.element;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class FormBodyReader extends AbstractEnvelope
{

    public static final String name;

    /**
     * Builds strings before name is set, because name reads strings[11] from the finished table.
     */
    static
    {
        // Decodes the string table from two encoded blocks, chunk by chunk.
        String as[] = new String[12];
        int i = 0;
        String s = "";
        int length = "".length();
        char c = '\003';
        int j = -1;
        int key = 118;
        boolean secondBlock = false;
        while(true)
        {
            j++;
            // j starts at -1 and is incremented first, so the first chunk begins at offset 0; each
            // later chunk starts one past the character that held its length.
            char ac[] = s.substring(j, j + c).toCharArray();
            int k = 0;
            do
            {
                int mask;
                // The mask cycles with period 7 over the position in the chunk; for k = 8, 8 % 7 =
                // 1 selects 73, and with key 118 each character is XORed with 118 ^ 73 = 63.
                switch(k % 7)
                {
                case 0: // '\0'
                    mask = 120;
                    break;

                case 1: // '\001'
                    mask = 73;
                    break;

                case 2: // '\002'
                    mask = 91;
                    break;

                case 3: // '\003'
                    mask = 126;
                    break;

                case 4: // '\004'
                    mask = 50;
                    break;

                case 5: // '\005'
                    mask = 106;
                    break;

                default:
                    mask = 124;
                    break;
                }
                ac[k] = (char)(ac[k] ^ (key ^ mask));
                k++;
            } while(k < ac.length);
            // Entries are stored in decode order across both blocks, so every strings[n] index
            // below depends on that order.
            as[i++] = (new String(ac)).intern();
            if((j += c) < length)
            {
                c = s.charAt(j);
                continue;
            }
            // When the first block runs out, the state resets with a new key and chunk length; the
            // loop ends after the second block is used up.
            if(secondBlock)
                break;
            s = "";
            length = "".length();
            c = '1';
            j = -1;
            key = 9;
            secondBlock = true;
        }
        strings = as;
        name = FormBodyReader.strings[11];
    }

    private static final String strings[];

    public FormBodyReader()
    {
    }

    public byte[] encodeBody(String prefix, String encoding)
    {
        // Delegates to the inherited buildMessage with a fixed table entry first, passing prefix
        // and encoding through unchanged.
        return buildMessage(strings[3], prefix, encoding);
    }

    public static FormBodyReader parse(Node node)
        throws XmlException
    {
        FormBodyReader formbodyreader = new FormBodyReader();
        // Read once before the loop; if it returns true, the loop breaks on its first pass and the
        // reader keeps only its node.
        boolean enabled = AbstractEnvelope.isEnabled();
        formbodyreader.setNode(node);
        NodeList nodelist = node.getChildNodes();
        // Only the first recognised child element is read.
        for(int i = 0; i < nodelist.getLength(); i++)
        {
            if(enabled)
                break;
            String localName = nodelist.item(i).getLocalName();
            // Text and comment nodes, and nodes built without namespace awareness, can report a
            // null local name and are skipped.
            if(localName == null)
                continue;
            try
            {
                if(localName.equals(strings[8]))
                {
                    UriResource uriresource = UriResource.fromNode(nodelist.item(i));
                    // The identifier is URL-encoded with the charset named by strings[7], and six
                    // table patterns are then removed; replaceAll treats each pattern as a regular
                    // expression.
                    uriresource.setIdentifier(URLEncoder.encode(uriresource.getIdentifier(), strings[7]).replaceAll(strings[4], "").replaceAll(strings[5], "").replaceAll(strings[0], "").replaceAll(strings[1], "").replaceAll(strings[2], "").replaceAll(strings[6], ""));
                    formbodyreader.setKeyInfo(uriresource);
                    break;
                }
            }
            catch(Exception exception)
            {
                // A failure while building or encoding the key info, such as an unknown charset
                // name, is rethrown as XmlException with the original as cause.
                throw new XmlException(exception.getMessage(), exception);
            }
            if(localName.equals(strings[9]))
            {
                EncodedDataElement encodeddataelement = EncodedDataElement.fromNode(nodelist.item(i));
                formbodyreader.setEncryptedData(encodeddataelement);
                break;
            }
        }

        // Only a node with no children is rejected; children that match neither name still yield a
        // reader with neither key info nor encrypted data.
        if(nodelist.getLength() == 0)
            throw new XmlException(strings[10]);
        else
            return formbodyreader;
    }

}
