/*
 * Reads and writes one XML element whose text content picks one of three transform types. decode
 * checks the element's local name, stores the node, takes the first child's value as the transform
 * value and classifies it into type, while encodeXML writes the element back through the inherited
 * build method under ELEMENT_NAME. The shared DataObject enabled flag gates both reading the child
 * value and the two non-empty outcomes.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class DataExport extends TransformBase
{

    public static final String ELEMENT_NAME;
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_ENCODED = 1;
    public static final int TYPE_EMPTY = 2;
    /**
     * One of the TYPE_ constants; the constructor sets TYPE_PLAIN and decode overwrites it.
     */
    private int type;

    public DataExport()
    {
        type = TYPE_PLAIN;
    }

    public int getType()
    {
        return type;
    }

    public byte[] encodeXML(String prefix, String encoding)
    {
        return build(ELEMENT_NAME, prefix, encoding);
    }

    public static DataExport decode(Node node)
            throws XmlException
    {
        // Read once so the whole decode sees a single value of the shared flag.
        boolean enabled = DataObject.isEnabled();
        if(node.getLocalName().equals(strings23[4]))
        {
            DataExport dataexport = new DataExport();
            dataexport.setNode(node);
            // item(0) is null for a childless element, which then gets an empty value.
            Node node1 = node.getChildNodes().item(0);
            if(enabled && node1 != null)
                dataexport.setValue(XmlSerializer.passThrough(node1.getNodeValue()));
            else
                dataexport.setValue("");
            // Matched case-insensitively; returning early keeps the classification below from
            // overriding TYPE_ENCODED.
            if(dataexport.getValue().equalsIgnoreCase(strings23[1]) && enabled)
            {
                dataexport.type = TYPE_ENCODED;
                return dataexport;
            }
            // With the flag off both tests fail, so disabled decoding always ends as TYPE_EMPTY.
            // With it on, a value equal to strings23[0] or of length zero gives TYPE_PLAIN, and
            // any other text gives TYPE_EMPTY.
            if(enabled && (dataexport.getValue().equalsIgnoreCase(strings23[0]) || dataexport.getValue().length() == 0))
                dataexport.type = TYPE_PLAIN;
            else
                dataexport.type = TYPE_EMPTY;
            return dataexport;
        } else
        {
            // Any other local name is rejected instead of decoded.
            throw new XmlException(strings23[2]);
        }
    }

    private static final String strings23[];

    // decodes the string constants used by this class
    static
    {
        String as[] = new String[5];
        int count = 0;
        String s = "";
        int length = "".length();
        // chunk is the length of the next piece cut from s; each later length is the character
        // that follows the previous piece.
        char chunk = '\005';
        int key = 85;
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
                // The mask repeats every seven characters and each character is XORed with key ^
                // mask.
                switch(k % 7)
                {
                case 0: // '\0'
                    mask = 70;
                    break;

                case 1: // '\001'
                    mask = 19;
                    break;

                case 2: // '\002'
                    mask = 109;
                    break;

                case 3: // '\003'
                    mask = 48;
                    break;

                case 4: // '\004'
                    mask = 107;
                    break;

                case 5: // '\005'
                    mask = 107;
                    break;

                default:
                    mask = 120;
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
            // After the first source is used up, the loop runs once more on a second source with
            // its own length and key; last stops it after that.
            if(last)
                break;
            s = "";
            length = "".length();
            chunk = '\n';
            key = 34;
            last = true;
            pos = -1;
        }
        strings23 = as;
        ELEMENT_NAME = strings23[3];
    }
}
