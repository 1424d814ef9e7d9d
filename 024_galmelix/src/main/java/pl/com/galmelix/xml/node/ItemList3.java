/*
 * Converts between a DOM element and a typed list of Endpoint entries held by ElementList. parse
 * adds one Endpoint for each child whose local name equals TAGS[0]. serialize writes an opening
 * tag, then each Endpoint's serialized bytes in list order, then CLOSE_TAG. TAGS is filled by the
 * static initializer during class loading, before either method can run.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class ItemList3 extends ElementList<Endpoint> {
    public static final String  CLOSE_TAG;
    private static final String[] TAGS;

    // The tag strings are stored encoded and decoded when the class is loaded.
    static {
        // There are four slots, and the two literals together must produce no more than four
        // parts, or the store into tags runs past the array's end.
        String[] tags = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        int partLength = 4;
        int pos = -1;
        int key = 25;
        boolean lastLiteral = false;
        while (true) {
            pos++;
            // Each part is cut at pos, and its length comes from the previous marker char, or from
            // the starting value for the first part of each literal.
            tags[count++] = decode(encoded.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (lastLiteral) {
                break;
            }
            encoded = "";
            encodedLength = ""
                    .length();
            partLength = 20;
            pos = -1;
            key = 121;
            lastLiteral = true;
        }
        TAGS = tags;
        CLOSE_TAG = TAGS[3];
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 111;
                    break;
                case 5:
                    mask = 28;
                    break;
                default:
                    mask = 40;
                    break;
            }
            // The char is XORed with the key combined with a mask that depends on the position.
            // With key 25 at index 0 the mask is 35, so the char is XORed with 25 ^ 35 = 58.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public ItemList3() {
    	super(new Endpoint());        
    }      
    
    /**
     * toArray fills the array, which is sized exactly to the list, and returns it, so replacing
     * entries in the result leaves the list unchanged.
     */
    public Endpoint[] getItemArray() {
        Endpoint[] itemArray = new Endpoint[items.size()];
        return items.toArray(itemArray);
    }  
    
    public byte[] serialize(String prefix, String nsPrefix, String name) {
        NodeTools.getFlags();
        XmlWriter writer = new XmlWriter(nsPrefix, name);         
        // Here the opening tag and the valid flag are written in one writePrefixed call, and no
        // attribute follows.
        writer.writePrefixed(prefix + TAGS[2], valid);
        for(int kk=0; kk<items.size(); kk++) {
            writer.writeRawBytes(items.get(kk).serialize(prefix, nsPrefix + "", name));
        }
        writer.writeOpenTag(prefix + TAGS[3]);
        return writer.getOutput();
    }    	
    
    public static ItemList3 parse(Node node, int index) throws XmlException {
        ItemList3 ovject = new ItemList3();
        NodeTools.getFlags();
        ovject.setNode(node);
        ovject.setIndex(index);          
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            String localName = children.item(i).getLocalName();
            // Children whose local name is null, such as text nodes, or whose name differs are
            // skipped without error.
            if(localName != null && localName.equals(ItemList3.TAGS[0])) {
                Endpoint ov = Endpoint.parse(children.item(i), index);
                ovject.items.add(ov);
            }
        }
        // This runs after the loop and only fires on a node with no children at all, so a list
        // with no matching children is returned empty.
        if(children.getLength() == 0) {
            throw new XmlException(ItemList3.TAGS[1]);
        }
        return ovject;
    }
}
