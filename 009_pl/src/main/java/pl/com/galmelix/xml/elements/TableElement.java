/*
 * Reads a TableElement from a DOM node and encodes it back to bytes, taking its names and error
 * message by index from a string table built once by the static initializer. parse lets the base
 * class read the node. Unlike the other element parsers here, it scans the children only when
 * Flags.isDisabled() returns false, and attaches the first child named names[1] as a
 * ResourceLocation or names[2] as a BinaryDataElement. encode forwards names[3] to the inherited
 * build method.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;
import pl.com.galmelix.xml.model.Flags;

public class TableElement extends BaseElement {

    /**
     * Assigned from names[4], the last string the static block decodes.
     */
    public static final String tagName;

    public byte[] encode(String alg, String prov) {
        return build(names[3], alg, prov);
    }

    //      Parse TableElement from XML Node or throw an exception
    //      when the node has no children
    public static TableElement parse(Node n) throws XmlException {
            TableElement e = new TableElement();
            e.readNode(n);
            // The scan below runs only when this is false, the reverse of the sibling parsers that
            // scan when Flags.isEnabled() is true.
            boolean strict = Flags.isDisabled();
            NodeList ns = n.getChildNodes();
            if(!strict){
            for(int i = 0; i < ns.getLength(); i++)
            {
                // Inside this block strict is always false, so the test skips only children whose
                // local name is null, such as text or comment nodes, before the equals calls read
                // that name.
                if(!(ns.item(i).getLocalName() != null || strict)){
                    continue;
                }
                String tmp = ns.item(i).getLocalName();
                if(tmp.equals(names[1]))
                {
                    ResourceLocation rl = ResourceLocation.parse(ns.item(i));

                    e.add(rl);
                    // only the first matching child is read
                    break;
                }

                // Only checked when the child did not match names[1]; each match breaks out, so at
                // most one child is added.
                if(ns.item(i).getLocalName().equals(names[2]))
                {
                    BinaryDataElement rl = BinaryDataElement.parse(ns.item(i));

                    e.add(rl);
                    break;
                }
            }
            }
            // The emptiness test runs even when no scan took place, and counts text nodes too. For
            // example, a node with a single whitespace child returns e, while a node with no
            // children throws with names[0].
            if(ns.getLength() == 0)
                throw new XmlException(names[0]);
            else
                return e;
    }

    /**
     * Written once by the static block and indexed directly by parse and encode.
     */
    private static final String names[];

    //      Decodes the string table from two encoded blocks
    static {
        // Each loop pass cuts a slice whose length is c2 out of s, then XORs every char with mask
        // combined with a key picked by the char's index modulo 7. The char following the slice
        // gives the next slice's length.
        String equal[] = new String[5];
        int k = 0;
        String s = "";
        int len = s.length();
        char c2 = '"';
        int mask = 79;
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
                    mi = 66;
                    break;
                case 1:
                    mi = 92;
                    break;
                case 2:
                    mi = 38;
                    break;
                case 3:
                    mi = 24;
                    break;
                case 4:
                    mi = 58;
                    break;
                case 5:
                    mi = 4;
                    break;
                default:
                    mi = 65;
                }
                tmp2[j] = (char)(tmp2[j] ^ (mask ^ mi));
                j++;
            } while(j < tmp2.length);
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
            // The second block uses the same mask value as the first but has its own first length;
            // last ends the loop once it is consumed.
            c2 = '\005';
            mask = 79;
            last = true;
            b = -1;
        }
        names = equal;
        tagName = names[4];
    }

}
