/*
 * Parses a DOM element into a list of Section objects. parse checks the element's local name
 * against NAMES[3] and walks the child nodes. Each child element whose local name equals NAMES[0]
 * is parsed by Section.parse and collected in document order. The collected list then replaces the
 * sections field through setSections. NAMES and TAG come from the static initializer, which uses
 * the same length-prefixed XOR scheme as Section, with its own keys and mask table.
 */
package pl.com.galmelix.xml.element3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class SectionList extends XmlNodeBase {

	public static final String TAG;
	private static final String[] NAMES;
	
	ArrayList<Section> sections = new ArrayList<Section>();
	
	public static SectionList parse(Node n) throws Exception {
		SectionList sl = new SectionList();
		String[] flags = ParseFlags.get();
		NodeList childList;
		ArrayList<Section> sect_list;
		String n_name;
		Node item;
		Section section;
		if(n.getLocalName().equals(NAMES[3])) {
			sect_list = new ArrayList<Section>();
			childList = n.getChildNodes();
			for(int i = 0; i < childList.getLength(); i++) {
				// When ParseFlags.get() returned null, the method returns before setSections, so
				// the result keeps the empty list created in the field initializer.
				if(flags == null) {
					return sl;
				}
				n_name = childList.item(i).getLocalName();
				// The null check skips text and comment nodes, whose local name is null.
				if((n_name != null) && (n_name.equals(NAMES[0]))) {
					item = childList.item(i);
					section = Section.parse(item, -1);
					sect_list.add(section);
				}
			}
			sl.setSections(sect_list);
		} else {
			throw new XmlException(NAMES[2]);
		}
		return sl;
	}
	
	// Setters, Getters
	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	static {
		String[] names = new String[4];
		int count = 0;
		// The first call fills slots from 0 and returns the next free index, so the second call
		// appends after it. TAG is then read from slot 1.
		count = unpack("", '\u0014', 127, names, count);
		unpack("", '5', 126, names, count);
		NAMES = names;
		TAG = NAMES[1];
	}

	// Splits a packed string into length-prefixed chunks and decodes each one
	private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
		int pos = 0;
		int chunkLength = firstLength;
		while(true) {
			out[count++] = decode(packed.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			// The loop ends once pos reaches the end of packed.
			if(pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
			pos++;
		} while(pos < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int pos) {
		switch(pos % 7) {
			case 0:
				return 38;
			case 1:
				return 36;
			case 2:
				return 111;
			case 3:
				return 45;
			case 4:
				return 80;
			case 5:
				return 30;
			default:
				return 127;
		}
	}
}
