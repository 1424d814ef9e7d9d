/*
 * Decodes and encodes an element whose content is a DataObject, either a URI or a Base64Binary
 * child. decode scans the children once, fills whichever of the two comes first and rejects an
 * element without child nodes. encodeXML hands off to the DataObject writer with a tag taken from
 * the NAMES table built by the static initializer.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class DataTimeStampToAttach extends DataObject
{

    public static final String ELEMENT_NAME;

    public DataTimeStampToAttach()
    {
    }

    public byte[] encodeXML(String prefix, String encoding)
    {
        // Uses NAMES[4] as the tag, a different table entry from ELEMENT_NAME at NAMES[2].
        return encodeXML(NAMES[4], prefix, encoding);
    }

    public static DataTimeStampToAttach decode(Node node)
            throws XmlException
    {
        DataTimeStampToAttach datatimestamptoattach = new DataTimeStampToAttach();
        // With the shared flag off no child is read, and the result carries neither a URI nor a
        // Base64Binary.
        boolean enabled = DataObject.isEnabled();
        datatimestamptoattach.setNode(node);
        NodeList nodelist = node.getChildNodes();
        if(enabled)
        {
            // only the first URI or Base64Binary child is read
            for(int i = 0; i < nodelist.getLength(); i++)
            {
                String localName = nodelist.item(i).getLocalName();
                // DOM gives a null local name for text and comment nodes, so these are skipped
                // instead of compared.
                if(localName == null)
                    continue;
                // Example: children are whitespace text, a NAMES[1] element, then a NAMES[3]
                // element. The text is skipped, the Base64Binary is set, and the break leaves the
                // URI unread.
                if(localName.equals(NAMES[3]))
                {
                    datatimestamptoattach.setURI(URI.decode(nodelist.item(i)));
                    break;
                }
                if(nodelist.item(i).getLocalName().equals(NAMES[1]))
                {
                    datatimestamptoattach.setBase64Binary(Base64Binary.decode(nodelist.item(i)));
                    break;
                }
            }
        }

        // Checked after the scan and counting every child node, so an element holding only text
        // passes, while an element with no children throws.
        if(nodelist.getLength() == 0)
            throw new XmlException(NAMES[0]);
        else
            return datatimestamptoattach;
    }

    private static final String NAMES[];

    // decodes the string constants used by this class
    static 
    {
        String as[] = new String[5];
        int count = 0;
        String s = "";
        int length = "".length();
        // Same piece-by-piece XOR scheme as DataExport's table, with its own starting length, key
        // and masks.
        char chunk = '2';
        int key = 88;
        boolean last = false;
        int pos = -1;
        while(true)
        {
            pos++;
            char ac[] = s.substring(pos, pos + chunk).toCharArray();
            int k = 0;
            do
            {
                int mask;
                switch(k % 7)
                {
                case 0: // '\0'
                    mask = 78;
                    break;

                case 1: // '\001'
                    mask = 74;
                    break;

                case 2: // '\002'
                    mask = 85;
                    break;

                case 3: // '\003'
                    mask = 83;
                    break;

                case 4: // '\004'
                    mask = 76;
                    break;

                case 5: // '\005'
                    mask = 104;
                    break;

                default:
                    mask = 98;
                    break;
                }
                ac[k] = (char)(ac[k] ^ (key ^ mask));
                k++;
            } while(k < ac.length);
            as[count++] = (new String(ac)).intern();
            if((pos += chunk) < length)
            {
                chunk = s.charAt(pos);
                continue;
            }
            if(last)
                break;
            s = "";
            length = "".length();
            // Starting length and key for the second source, used once before the loop ends.
            chunk = '\003';
            key = 3;
            last = true;
            pos = -1;
        }
        NAMES = as;
        ELEMENT_NAME = NAMES[2];
    }
}
