/*
 * Maps one XML element to an object holding an optional name attribute and a list of Element2
 * children, and back. parse copies the attribute from a DOM node and hands each matching child
 * element to Element2.parse. serialize writes the opening tag, the attribute, each child's own
 * bytes and the closing tag through one XmlWriter. Every tag and attribute name comes from TAGS,
 * which the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Container extends XmlNodeBase {
    public static final String  CLOSE_TAG;

    /**
     * This is a raw list, but serialize casts every entry to Element2, so any other object set
     * here through setItems fails there with a ClassCastException.
     */
    protected java.util.ArrayList items = new java.util.ArrayList<>();    
    
    /**
     * When this is null, serialize leaves the attribute out.
     */
    private String name = null;    

    private static final String[] TAGS;

    // The tag strings are stored encoded and decoded when the class is loaded.
    static {
        String[] tags = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        int partLength = 2;
        int pos = -1;
        int key = 80;
        boolean lastLiteral = false;
        // pos starts at -1 so that pos++ lands on 0 for the first part, and on later passes steps
        // over the one-char marker whose char code gave this part's length.
        while (true) {
            pos++;
            tags[count++] = decode(encoded.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (lastLiteral) {
                break;
            }
            // Once the first literal is used up, the loop restarts on the second literal with its
            // own first length and key; lastLiteral ends the loop when that one runs out.
            encoded = "";
            encodedLength = ""
                    .length();
            partLength = 54;
            pos = -1;
            key = 126;
            lastLiteral = true;
        }
        TAGS = tags;
        CLOSE_TAG = TAGS[2];
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 30;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 109;
                    break;
            }
            // Each char is XORed with key ^ mask, where the mask cycles through seven values by
            // position. With key 80, index 8 takes mask 49, so that char is XORed with 80 ^ 49 =
            // 97.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    
    public java.util.ArrayList getItems() {
        return items;
    }
    
    public void setItems(java.util.ArrayList items) {
        this.items = items;
    }    
    
    public String getName() {
        return name;
    }    
    
    public void setName(String name) {
        this.name = name;
    }   
    
    /**
     * The name parameter goes to the writer and to every child, while the attribute value comes
     * from the field this.name.
     */
    public byte[] serialize(String prefix, String nsPrefix, String name) {
        NodeTools.getFlags();
        XmlWriter writer = new XmlWriter(nsPrefix, name);         
        writer.writeIndented(prefix + TAGS[1]);
        if(this.name != null) {
            writer.writeAttribute(TAGS[0], this.name);  
        }
        writer.writeBlankLine(valid);
        if(items.size() > 0) {
            for(int kk=0; kk<items.size(); kk++) {
                writer.writeRawBytes(((Element2)items.get(kk)).serialize(prefix, nsPrefix + "", name));
            }
        }        
        writer.writeOpenTag(prefix + TAGS[2]);
        return writer.getOutput();
    }       
    
    public static Container parse(Node node, int index) throws XmlException {
        Container ovject = new Container();
        ovject.setNode(node);
        NodeTools.getFlags();
        ovject.setIndex(index);          
        NamedNodeMap attributes = node.getAttributes();
        if(attributes.getNamedItem(TAGS[3]) != null) {
            ovject.setName(attributes.getNamedItem(TAGS[3]).getNodeValue());
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // getLocalName returns null for text and other non-element nodes, so the null check
            // skips the whitespace between elements.
            String localName = children.item(i).getLocalName();
            if(localName != null && localName.equals(Container.TAGS[5])) {
                Element2 ov = Element2.parse(children.item(i), index);
                ovject.items.add(ov);
            }
        }
        // A node is rejected only if it has no child nodes at all. A node whose children are only
        // whitespace or non-matching elements still returns a Container with an empty list.
        if(children.getLength() == 0) {
            throw new XmlException(Container.TAGS[4]);
        }
        return ovject;
    }
}
