/*
 * Reads a ListElement from a DOM node and encodes it back to bytes, with every name and message
 * taken by index from a string table the static initializer builds. parse lets the base class read
 * the node. When Flags.isEnabled() is true it scans the children and attaches the first one named
 * names[1], parsed as a ResourceLocation, or names[4], parsed as a BinaryDataElement. The scan
 * stops after whichever of the two comes first. encode forwards names[2] to the inherited build
 * method.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;
import pl.com.galmelix.xml.model.Flags;

public class ListElement extends BaseElement {

    /**
     * Taken from names[0] once the static block has finished, before any instance exists.
     */
    public static final String tagName;


    public byte[] encode(String alg, String prov) {
        return build(names[2], alg, prov);
    }

    //      Parse ListElement from XML Node or throw an exception
    //      when the node has no children
    public static ListElement parse(Node n) throws XmlException {
            ListElement e = new ListElement();
            boolean strict = Flags.isEnabled();
            e.readNode(n);
            NodeList ns = n.getChildNodes();
            if(strict){
            for(int i = 0; i < ns.getLength(); i++)
            {
                // Inside this block strict is always true, so only nodes with a null local name,
                // such as text, are skipped, which keeps the equals calls below off null.
                if(!(ns.item(i).getLocalName() != null || !strict)){
                    continue;
                }
                if(ns.item(i).getLocalName().equals(names[1]))
                {
                    ResourceLocation rl = ResourceLocation.parse(ns.item(i));
                    e.add(rl);
                    // only the first matching child is read
                    break;
                }

                // Reached only when this child did not match names[1]; a match on either name ends
                // the loop, so at most one child is ever added.
                if(ns.item(i).getLocalName().equals(names[4]))
                {
                    BinaryDataElement rl = BinaryDataElement.parse(ns.item(i));
                    e.add(rl);
                    break;
                }
            }
            }
            // Every child node counts here, whitespace text included, so only a node with no
            // children at all makes this throw with names[3] as the message.
            if(ns.getLength() == 0)
                throw new XmlException(names[3]);
            else
                return e;
    }

    /**
     * Holds the decoded strings in the order they come out of the two blocks.
     */
    private static final String names[];

    //      Decodes the string table from two encoded blocks
    static {
        // One loop pass decodes one segment. The slice length comes from c2, and each char is
        // XORed with mask combined with the key for its index modulo 7. The char after the slice
        // then becomes the next length.
        String equal[] = new String[5];
        int k = 0;
        String s = "";
        int len = s.length();
        char c2 = '\r';
        int mask = 74;
        boolean last = false;
        int b = -1;
        while(true)
        {
            b++;
            char tmp2[] = s.substring(b, b + c2).toCharArray();
            int j = 0;
            do
            {
                int mi;
                switch(j % 7)
                {
                case 0:
                    mi = 70;
                    break;
                case 1:
                    mi = 82;
                    break;
                case 2:
                    mi = 79;
                    break;
                case 3:
                    mi = 82;
                    break;
                case 4:
                    mi = 97;
                    break;
                case 5:
                    mi = 65;
                    break;
                default:
                    mi = 109;
                }
                tmp2[j] = (char)(tmp2[j] ^ (mask ^ mi));
                j++;
            } while(j < tmp2.length);
            // intern returns the pooled instance of each decoded string.
            equal[k++] = new String(tmp2).intern();
            b += c2;
            if(b < len)
            {
                c2 = s.charAt(b);
                continue;
            }
            if(last)
                break;
            // switch to the second encoded block
            s = "";
            len = s.length();
            // Resetting b to -1 lets the b++ at the top of the loop start the second block at
            // index 0, with a new first length and mask.
            c2 = '*';
            mask = 21;
            last = true;
            b = -1;
        }
        names = equal;
        tagName = names[0];
    }

}
