/*
 * Builds a Catalog from a DOM element. It first checks that the element's local name equals
 * elementName and raises XmlException with strings[2] if not. It then walks the element children:
 * each container named mapName becomes a HashMap of Property objects keyed by their lowercased
 * key, and a child named strings[0] is handed to Section.parse for the config. The source node is
 * kept through setNode.
 */
package pl.com.galmelix.xml.config2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Catalog extends XmlNodeHolder {
	public static final String elementName;
	public static final String mapName;
	private Section config = null;
	/**
	 * Keyed by Property.getKey(), which always returns lower case, so lookups must use a
	 * lowercased key; stays empty unless parse finds a map container.
	 */
	private HashMap<String, Property> items = new HashMap<String, Property>();
	
	// masked names of the child elements and the error message
	private static final String[] strings;
	
	static {
		mapName = decode("");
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
			// The mask cycles through five values by character position: index 7 gives 7 % 5 = 2,
			// so that character is XORed with 99.
			switch (n % 5) {
			case 0:
				mask = 34;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 99;
				break;
			case 3:
				mask = 39;
				break;
			default:
				mask = 70;
				break;
			}
			chars[n] = (char) (chars[n] ^ mask);
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}
	
	public HashMap<String, Property> getItems() {
		return items;
	}

	public void setItems(HashMap<String, Property> group) {
		items = group;
	}

	public Section getConfig() {
		return config;
	}

	public void setConfig(Section config) {
		this.config = config;
	}

	public static Catalog parse( Node node ) throws Exception {
		
		if (node.getLocalName().equals(elementName)) {
			Catalog catalog = new Catalog();
			Node itemNode = null;
			catalog.setNode( node );
			String childName = null;
			NodeList children = node.getChildNodes();

			for( int i = 0; i < children.getLength(); i++ ) {
				// Text, comment and other non-element nodes have no local name, so they are
				// skipped before any name comparison.
				if( children.item( i ).getLocalName() != null ) {
				  childName = children.item( i ).getLocalName(); 
				} else continue;
				 
				if( childName.equals(mapName) ) {
				  // Each container gets a fresh map, so a second container replaces the first
				  // one's map rather than adding to it; within one container, a later property
				  // with the same key overwrites the earlier one.
				  HashMap<String,Property> map = new HashMap< String, Property>();
				  Property prop;
				  NodeList config = children.item( i ).getChildNodes();
				  for( int x = 0; x < config.getLength(); x++ ) {
				    itemNode = config.item(x);
					if(itemNode.getLocalName() == null) continue;
					if(itemNode.getLocalName().equals(strings[1]) ) {
						prop = Property.parse( itemNode );
						map.put(prop.getKey(),prop);
					} 
				  }
				  catalog.setItems(map);
				} 
				itemNode = children.item(i);
				// This test runs independently of the map branch, so every child is checked
				// against both names; a later matching child replaces the config set by an earlier
				// one.
				if(childName.equals(strings[0]) ) {
				  catalog.setConfig( Section.parse( itemNode ) );
				} 
			}
			return catalog;
		} else {
			throw new XmlException(strings[2]);
		}
	}
}
