/*
 * Reads a single keyed entry from an element. The key comes from the attribute named strings[2],
 * and the value, URL, type, description and label each come from the first child node of the
 * matching child element. All fields start as empty strings, so a missing attribute or child
 * leaves "" rather than null. Catalog collects these objects into a map by key.
 */
package pl.com.galmelix.xml.config2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Property extends XmlNodeHolder {
	
	public static final String elementName;
	
	private String value = "";
	private String description = "";
	private String url = "";
	private String type = "";
	private String label = "";
	
	/**
	 * Stored lowercased by setKey. A property without the key attribute keeps "", so several such
	 * properties collapse into one entry in Catalog's map.
	 */
	private String key = "";
	
	// masked names of the attribute and child elements, and the error message
	private static final String[] strings;
	
	static {
		elementName = decode("");
		strings = new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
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
			// The five masks repeat by position: index 9 uses 9 % 5 = 4, the default branch, so
			// that character is XORed with 88.
			switch (n % 5) {
			case 0:
				mask = 123;
				break;
			case 1:
				mask = 53;
				break;
			case 2:
				mask = 18;
				break;
			case 3:
				mask = 21;
				break;
			default:
				mask = 88;
				break;
			}
			chars[n] = (char) (chars[n] ^ mask);
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the key in lower case.
	 * 
	 * @return
	 */
	public String getKey() {
		// Since setKey already lowercases, this returns the stored text unchanged; a key attribute
		// of "Color" comes back as "color".
		return key.toLowerCase();
	}

	public void setKey(String key) {
		this.key = key.toLowerCase();
	}

	public static Property parse(Node node) throws Exception {
		if( node.getLocalName().equals(elementName)) {
			Property property = new Property();
			
			property.setNode( node );
			
			String childName = null;
			
			// getNamedItem returns null when the attribute is absent, which is why the key is only
			// set inside the check.
			Node attribute = node.getAttributes().getNamedItem(strings[2]);

			if( attribute != null ) {
			  property.setKey( attribute.getNodeValue() );
			}

			NodeList children = node.getChildNodes();

			for( int i = 0; i < children.getLength(); i++ ) {

				if( children.item( i ).getLocalName() != null ) {
				  childName = children.item( i ).getLocalName(); 
				} else continue;

				// A later child with the same name overwrites the earlier value; children matching
				// none of the names are ignored.
				if( childName.equals(strings[1]) ) {
				  // Only the first child node is read. For an element containing the text ab, that
				  // is the text node "ab", but text split by a comment or CDATA section yields
				  // only its first part.
				  property.setValue(children.item(i).getChildNodes().item(0).getNodeValue());
				} 
				else if( childName.equals(strings[4]) ) {
				  property.setUrl(children.item(i).getChildNodes().item(0).getNodeValue());
				} 
				else if (childName.equals(strings[0]) ) {
					  property.setType( children.item(i).getChildNodes().item(0).getNodeValue() );
				}
				else if( childName.equals(strings[6]) ) {
				  property.setDescription(children.item(i).getChildNodes().item(0).getNodeValue());
				} 
				else if( childName.equals(strings[3]) ) {
				    property.setLabel(children.item(i).getChildNodes().item(0).getNodeValue());
				} 
			}
			return property;
		} else {
			// A wrong element name throws XmlException with strings[5] instead of returning null.
			throw new XmlException(strings[5]);
		}
	}
		
}
