/*
 * Parses the root element into a Document2. It checks the local name against elementName, then
 * dispatches each element child by name to the Catalog, Layout, Style or Options parser and stores
 * the result through the matching setter. Because each setter overwrites, a repeated child of the
 * same kind replaces the earlier one. Children of list containers named strings[0] are parsed into
 * Item objects. Unlike the other parsers in this package, the root node itself is not recorded
 * with setNode.
 */
package pl.com.galmelix.xml.config2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class Document2 extends XmlNodeHolder {
	
	public static final String elementName;

	private Catalog settings;
	private Layout layout;
	private Style style;
	private Options options;
	
	/**
	 * Empty by default, so a document with no list container yields an empty list rather than
	 * null.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	
	// masked names of the child elements and the error message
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
			// Positions cycle through five masks: index 3 uses 3 % 5 = 3, so that character is
			// XORed with 65.
			switch (n % 5) {
			case 0:
				mask = 74;
				break;
			case 1:
				mask = 34;
				break;
			case 2:
				mask = 26;
				break;
			case 3:
				mask = 65;
				break;
			default:
				mask = 79;
				break;
			}
			chars[n] = (char) (chars[n] ^ mask);
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}

	public Catalog getSettings() {
		return settings;
	}

	public void setSettings(Catalog settings) {
		this.settings = settings;
	}

	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}
	
	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public static Document2 parse( Node node ) throws Exception {
    
		String childName = null;
		Document2 document = new Document2();
		
		// A single list is shared by every list container. Items from several containers
		// accumulate in document order, and setItems receives this same list each time.
		ArrayList<Item> list = new ArrayList<Item>();
		
		// The name is checked before any child is read, so a wrong root fails before any child
		// parser runs.
		if (!node.getLocalName().equals(elementName)) {
			throw new XmlException(strings[2]);
		}

		NodeList children = node.getChildNodes();
		for( int i = 0; i < children.getLength(); i++ ) {
		if (children.item(i).getLocalName() != null) {
			childName = children.item( i ).getLocalName(); 
		} else continue;
			
		// Each child is matched against one name at most; element children with unrecognised names
		// are ignored.
		if( childName.equals(strings[4]) ) {
				  document.setSettings( Catalog.parse( children.item( i ) ) );
		} else if (childName.equals(strings[6]) ) {
		  document.setLayout(Layout.parse(children.item(i)));
		} else if (childName.equals(strings[3]) ) {
		  document.setStyle(Style.parse(children.item(i)));
		} else if (childName.equals(strings[5]) ) {
		  document.setOptions(Options.parse(children.item(i)));
		} else if (childName.equals(strings[1]) )
		{
		  NodeList itemNodes = children.item( i ).getChildNodes();
		  for( int x = 0; x < itemNodes.getLength(); x++ ) {
			// Non-element nodes inside the container are skipped, and only children named
			// strings[0] are turned into Items.
			if( itemNodes.item( x ).getLocalName() == null ) continue;
			if( itemNodes.item( x ).getLocalName().equals(strings[0]) ) {
			  list.add(Item.parse(itemNodes.item( x )));
			} 
		  }
		  document.setItems(list);
		}
		}
		return document;
		}
}
