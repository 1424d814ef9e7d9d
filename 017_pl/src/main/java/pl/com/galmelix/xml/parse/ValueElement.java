/*
 * Maps a single named XML element to a text value: parse checks the element name, keeps the node
 * and takes the value from its first child, and encode serializes the value back through the
 * inherited serialize under elementName.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.AbstractValue;

public class ValueElement extends AbstractValue {
	
	public static final String elementName = decode("");
	
	public byte[] encode(String prefix,String XMLData){
		return serialize(elementName, prefix, XMLData);
	}
	

    public static ValueElement parse (Node node) throws Exception {
        if (node.getLocalName().equals(elementName) == false) {
            throw new Exception(errorMessage);
        }
        ValueElement value = new ValueElement();
        value.setNode( node );
        // Only the first child is read, so later sibling text or CDATA nodes are not included; an
        // element with no children yields an empty value instead of null.
        node = node.getChildNodes().item(0);
        if (node == null)  {
        	value.setValue("");
        } else {
            value.setValue( XmlUtil.passThrough(node.getNodeValue()));
        }
        return value;
    }
    private static final String errorMessage = decode("");

    // Restores an obfuscated string constant.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every five chars, and positions 2 and 3 share key 36.
            switch (i % 5) {
            case 0:
                key = 97;
                break;
            case 1:
                key = 63;
                break;
            case 2:
                key = 36;
                break;
            case 3:
                key = 36;
                break;
            default:
                key = 88;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
