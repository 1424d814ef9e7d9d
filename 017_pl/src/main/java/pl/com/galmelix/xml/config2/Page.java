/*
 * Turns an element into a Page holding a Header and a Body. If the local name does not equal
 * elementName, XmlException is raised with strings[0]. Otherwise the node is stored, and each
 * element child named strings[1] or strings[2] is parsed by Header.parse or Body.parse. Other
 * children are ignored, and if a name appears twice, the later child's result wins.
 */
package pl.com.galmelix.xml.config2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Page extends XmlNodeHolder {

	public static final String elementName;

	private Header header;
	private Body content;
	
	// masked error message and names of the child elements
	private static final String[] strings;
	
	static {
		elementName = decode("");
		strings = new String[] {
			decode(""),
			decode(""),
			decode("")
		};
	}
	
	/**
	 * Removes the XOR mask from a string constant.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		int n = 0;
		do {
			int mask;
			// Masks repeat every five characters: index 6 uses 6 % 5 = 1, so that character is
			// XORed with 121.
			switch (n % 5) {
			case 0:
				mask = 49;
				break;
			case 1:
				mask = 121;
				break;
			case 2:
				mask = 4;
				break;
			case 3:
				mask = 3;
				break;
			default:
				mask = 45;
				break;
			}
			chars[n] = (char) (chars[n] ^ mask);
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}
	
	public Header getHeader() {
		return header;
	}

	public void setHeader(Header report) {
		this.header = report;
	}

	public Body getContent() {
		return content;
	}

	public void setContent(Body content) {
		this.content = content;
	}

	public static Page parse( Node node ) throws Exception {
		if (node.getLocalName().equals(elementName)) {
			Page reply = new Page();
			
			reply.setNode( node );
			String childName = null;
			
			NodeList children = node.getChildNodes();
			// Only element children, which have a non-null local name, are compared; names must
			// match exactly.
			for( int i = 0; i < children.getLength(); i++ ) {
			if (children.item(i).getLocalName() != null) {
				childName = children.item( i ).getLocalName(); 
			} else continue;
			 
			if( childName.equals(strings[1]) ) {
			  reply.setHeader( Header.parse( children.item( i ) ) );
			} else if( childName.equals(strings[2]) ) {
			reply.setContent( Body.parse( children.item( i ) ) );
			} 
			}  
			return reply;
		} else {
			throw new XmlException(strings[0]);
		}
	}
}
