/*
 * Converts one XML element into an AbstractEnvelope subclass and writes it back out through the
 * inherited buildMessage. A static block fills a private string table that provides the child
 * names, the error text and the public name constant. parse stores the node and then takes the
 * first child named either as key info or as encrypted data, and stops after one match.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class XmlBodyReader extends AbstractEnvelope
{

    public static final String name;

    /**
     * name reads strings[0], so it is set only after the table is complete.
     */
    static
    {
        // Decodes the string table from two encoded blocks, chunk by chunk.
        String as[] = new String[5];
        int i = 0;
        String s = "";
        int length = "".length();
        char c = '\021';
        int j = -1;
        int key = 112;
        boolean secondBlock = false;
        while(true)
        {
            j++;
            // Chunk boundaries come from length characters between the chunks; j moves past each
            // chunk and then past the next length character.
            char ac[] = s.substring(j, j + c).toCharArray();
            int k = 0;
            do
            {
                // For k = 5 the mask is 36, and with key 112 the XOR factor is 112 ^ 36 = 84.
                int mask;
                switch(k % 7)
                {
                case 0: // '\0'
                    mask = 114;
                    break;

                case 1: // '\001'
                    mask = 117;
                    break;

                case 2: // '\002'
                    mask = 24;
                    break;

                case 3: // '\003'
                    mask = 47;
                    break;

                case 4: // '\004'
                    mask = 83;
                    break;

                case 5: // '\005'
                    mask = 36;
                    break;

                default:
                    mask = 68;
                    break;
                }
                ac[k] = (char)(ac[k] ^ (key ^ mask));
                k++;
            } while(k < ac.length);
            as[i++] = (new String(ac)).intern();
            if((j += c) < length)
            {
                c = s.charAt(j);
                continue;
            }
            // Both blocks use 17 as their first chunk length but different keys (112, then 66);
            // the loop exits after the second block.
            if(secondBlock)
                break;
            s = "";
            length = "".length();
            c = '\021';
            j = -1;
            key = 66;
            secondBlock = true;
        }
        strings = as;
        name = XmlBodyReader.strings[0];
    }

    private static final String strings[];

    public XmlBodyReader()
    {
    }

    public byte[] encodeBody(String prefix, String encoding)
    {
        // Passes table entry 3 as the first buildMessage argument, with prefix and encoding
        // unchanged.
        return buildMessage(strings[3], prefix, encoding);
    }

    public static XmlBodyReader parse(Node node)
        throws XmlException
    {
        XmlBodyReader xmlbodyreader = new XmlBodyReader();
        xmlbodyreader.setNode(node);
        boolean enabled = AbstractEnvelope.isEnabled();
        NodeList nodelist = node.getChildNodes();
        // Only the first recognised child element is read.
        for(int i = 0; i < nodelist.getLength(); i++)
        {
            // The flag is fetched once before the loop; when it is true, the loop ends immediately
            // and neither key info nor encrypted data is set.
            if(enabled)
                break;
            String localName = nodelist.item(i).getLocalName();
            // Nodes with a null local name, such as text or comments, are skipped.
            if(localName == null)
                continue;
            if(localName.equals(strings[4]))
            {
                UriResource uriresource = UriResource.fromNode(nodelist.item(i));
                xmlbodyreader.setKeyInfo(uriresource);
                break;
            }
            if(localName.equals(strings[1]))
            {
                xmlbodyreader.setEncryptedData(EncodedDataElement.fromNode(nodelist.item(i)));
                break;
            }
        }

        // Only an element with zero children fails; unmatched children still give a reader with
        // nothing set beyond the node.
        if(nodelist.getLength() == 0)
            throw new XmlException(strings[2]);
        else
            return xmlbodyreader;
    }

}
