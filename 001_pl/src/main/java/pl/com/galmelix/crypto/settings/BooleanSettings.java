/*
 * Holds one on/off flag read from an XML element. fromNode takes the value of the element's first
 * child node, passes it through XmlSerializer.passThrough and parses it with Boolean.parseBoolean.
 * ROOT_TAG is built once, at class load, by the static block.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;

public class BooleanSettings {
	public static final String ROOT_TAG; 
	private boolean enabled = false;
	
	static {
		String boolName = "";
		char [] boolNameChars = boolName.toCharArray();
		int i = 0;
		do {
			char c = boolNameChars[i];
			// Each character is XORed with a mask picked by its index modulo 7, so the mask
			// pattern repeats every seven characters. The result is interned and kept in ROOT_TAG.
			switch	(i % 7) {
			case	0:	c ^=	(40 ^ 7); break;
			case	1:	c ^=	(40 ^ 1); break;
			case	2:	c ^=	(40 ^ 83); break;
			case	3:	c ^=	(40 ^ 18); break;
			case	4:	c ^=	(40 ^ 95); break;
			case	5:	c ^=	(40 ^ 7); break;
			case	6:	c ^=	(40 ^ 31); break;
			}
			boolNameChars[i]	= c;
			i++;
		} while (i < boolNameChars.length);
		ROOT_TAG = new String(boolNameChars).intern();
	}
	
	public	 boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	public static BooleanSettings fromNode(Node node) throws XmlEngineException {
		BooleanSettings result = new BooleanSettings();
		NodeList signatureChild = node.getChildNodes();			
		// The element must have at least one child node. Boolean.parseBoolean returns true only
		// for "true", ignoring case, so any other text or null leaves the flag false.
		result.setEnabled(Boolean.parseBoolean(XmlSerializer.passThrough(signatureChild.item(0).getNodeValue())));
		return result;
	}
}
