/*
 * Reads a list of strings from a DOM element. parse checks the element's local name against
 * NAMES[1], takes the text of each child named NAMES[3] through TextNode.parse, and stores the
 * strings in values in document order. NAMES and TAG are filled by the static initializer before
 * parse runs.
 */
package pl.com.galmelix.xml.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class TextListNode extends NodeBase {
	
	public static final String TAG;

	/**
	 * Unlike the item list in the same package, this field starts null, so getValues returns null
	 * until setValues or parse assigns a list.
	 */
	private ArrayList<String> values;

	public ArrayList<String> getValues() {
		return values;
	}

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}
	
	// decodes the string table
	static {
		// Decodes four strings with the same two-pass XOR scheme, using its own step, loop values
		// and position keys.
		String[] VALUES = new String[4];
		int VALUES_SIZE = 0;
		String SINGLE_STRING = "";
		
		int SS_SIZE = SINGLE_STRING.length();
		char step = 0x18;
		int idx = -1;
		int loop = 0x76;
		boolean secondPart = false;
		while (true) {
			idx++;
			char[] chars = SINGLE_STRING.substring(idx, idx + step).toCharArray();
			int count = 0;
			do {
				int mp;
				switch (count % 7) {
				case 0: 
				  mp = 0x47; break;
				case 1: 
				  mp = 0x01; break;
				case 2: 
				  mp = 0x41; break;
				case 3: 
				  mp = 0x6e; break;
				case 4: 
				  mp = 0x70; break;
				case 5: 
				  mp = 0x42; break;
				default: 
				  mp = 0x1f; break;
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
				step = 0x35; loop = 0x08; idx = -1;
				secondPart = true;
			}
		}
		NAMES = VALUES;
		TAG = TextListNode.NAMES[0];
	}
	
	private static final String[] NAMES;
	
	public static TextListNode parse(Node n) throws Exception {
		Util.getFlags();
		
		String name = n.getLocalName();
		if (name.equals(NAMES[1])) {
			TextListNode result = new TextListNode();
			ArrayList<String> values = new ArrayList<String>();
			NodeList children = n.getChildNodes();
			for (int i = 0, l = children.getLength(); i < l; i++) {
				Node child = children.item(i);
				name = child.getLocalName();
				if (name != null && name.equals(NAMES[3])) {
					// Children with a null local name are skipped before equals is called; each
					// match adds exactly one string.
					values.add(TextNode.parse(child).getText());
				}
			}
			result.setValues(values);
			return result;
		}

		// Any root name other than NAMES[1] ends here, with NAMES[2] as the message.
		throw new XmlEngineException(NAMES[2]);
	}
}
