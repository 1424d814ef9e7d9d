/*
 * Parses a list element into an ItemList4. parse accepts the node only when its local name equals
 * NAMES[2], then turns each child named NAMES[3] into a Document2 through Document2.parse, keeping
 * document order. The static initializer fills the four-entry NAMES table and TAG before parse can
 * run.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class ItemList4 extends NodeBase {

	public static final String TAG;

	// decodes the string table
	static {
		// Same two-pass XOR scheme as the other parsers in this package, with its own starting
		// step, loop values and position keys.
		String[] VALUES = new String[4];
		int VALUES_SIZE = 0;
		String SINGLE_STRING = "";
		
		int SS_SIZE = SINGLE_STRING.length();
		char step = 0x0e;
		int idx = -1;
		int loop = 0x64;
		boolean secondPart = false;
		while (true) {
			idx++;
			char[] chars = SINGLE_STRING.substring(idx, idx + step).toCharArray();
			int count = 0;
			do {
				int mp;
				switch (count % 7) {
				case 0: 
				  mp = 0x61; break;
				case 1: 
				  mp = 0x2d; break;
				case 2: 
				  mp = 0x3b; break;
				case 3: 
				  mp = 0x41; break;
				case 4: 
				  mp = 0x40; break;
				case 5: 
				  mp = 0x5f; break;
				default: 
				  mp = 0x2c; break;
				}
				chars[count] = (char) (chars[count] ^ (loop ^ mp));
				count++;
			} while (count < chars.length);
			
			String textResult = (new String(chars)).intern();
			VALUES[VALUES_SIZE++] = textResult;
			idx += step;
			if (idx < SS_SIZE) {
				step = SINGLE_STRING.charAt(idx);
			} else if (secondPart) {
				break;
			} else {
				SINGLE_STRING = "";
				SS_SIZE = "".length();
				step = 0x0e; loop = 0x04; idx = -1;
				secondPart = true;
			}
		}
		NAMES = VALUES;
		TAG = ItemList4.NAMES[0];
	}
	
	private static final String[] NAMES;

	/**
	 * Starts as an empty list, so getItems returns null only after setItems(null).
	 */
	private ArrayList<Document2> items = new ArrayList<Document2>();

	public ArrayList<Document2> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<Document2> items) {
		this.items = items;
	}

	public static ItemList4 parse(Node n) throws Exception {
		Util.getFlags();
		
		ItemList4 result = new ItemList4();
		// A fresh list is built and set at the end, replacing whatever items held before; an
		// element with no matching children yields an empty list.
		ArrayList<Document2> items = new ArrayList<Document2>();
		
		String name = n.getLocalName();
		if (name.equals(NAMES[2])) {
			NodeList children = n.getChildNodes();
			for (int i = 0, l = children.getLength(); i < l; i++) {
				Node child = children.item(i);
				name = child.getLocalName();
				// The null check comes first so that text and comment children, which have no
				// local name, never reach equals.
				if (name != null && name.equals(NAMES[3])) {
					items.add(Document2.parse(child));
				}
			}
			result.setItems(items);
			return result;
		}
	
		// Reached only when the root's local name differs from NAMES[2].
		throw new XmlEngineException(NAMES[1]);
	}
}
