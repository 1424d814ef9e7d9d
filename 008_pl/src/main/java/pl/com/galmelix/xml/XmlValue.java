/*
 * Holds a typed text value read from a DOM node. fromNode accepts only nodes that have a local
 * name and takes the first child's node value as the value. When an attribute named by the first
 * table entry is present, its lowercased value becomes the type; otherwise the type stays empty.
 * Any other node raises XmlException with the second entry as its message. Both entries come from
 * this class's own private table, built at the end, and not from the table that XmlBase exposes.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class XmlValue extends XmlBase {
	/**
	 * Starts empty rather than null, so getType returns a non-null string when the node carries no
	 * type attribute.
	 */
	private String type = "";
	private String value;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public static XmlValue fromNode(Node node) throws Exception {
	    // The DOM returns a null local name for nodes created with Level 1 methods and for node
	    // kinds other than elements and attributes.
	    if (node.getLocalName() != null) {
	        XmlValue value = new XmlValue();
	        Node typeNode = node.getAttributes().getNamedItem(strings[0]);
            // item(0) is null for a node with no children, so the next line then throws
            // NullPointerException.
            Node textNode = node.getChildNodes().item(0);
	        
	        value.setValue(textNode.getNodeValue());
            
            if (null != typeNode) {
                value.setType(typeNode.getNodeValue().toLowerCase());
            }
	        
	        return value;
	    }
	    
	    throw new XmlException(strings[1]);
	}
	
	private static final String[] strings;
    static {
        // Two entries are built from a single block: the first chunk is 8 characters, each later
        // length is the character before its chunk, and every character is XORed with 82 XOR a key
        // cycled by position mod 7.
        String[] myStrings = new String[2];
        int myStringsIndex = 0;
        String myStringsHelper = "";
        int myStringsHelperLength = myStringsHelper.length();
        int chunkLength = 8;
        int offset = -1;
        while (true) {
            offset++;
            char[] charArray = myStringsHelper.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0: key = 34; break;
                    case 1: key = 47; break;
                    case 2: key = 14; break;
                    case 3: key = 81; break;
                    case 4: key = 20; break;
                    case 5: key = 51; break;
                    default: key = 8; break;
                }
                charArray[index] = (char) (charArray[index] ^ (82 ^ key));
                index++;
            } while (index < charArray.length);
            myStrings[myStringsIndex++] = new String(charArray).intern();
            
            offset += chunkLength;
            if (offset < myStringsHelperLength) {
                // each further chunk is preceded by its length
                chunkLength = myStringsHelper.charAt(offset);
            } else {
                break;
            }
        }
        strings = myStrings; 
    }
}
