/*
 * Keeps an ordered list of ChildEntry children and moves it between DOM nodes and bytes. A static
 * initializer fills a four-entry string table once at class load, from which come the tag, the
 * marker written first, the child name matched and the error message. parse collects matching
 * children through ChildEntry.parse, and serialize writes the marker, each entry's bytes, then the
 * tag.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element - entry group (list of entries).
 */
public class EntryGroup extends ElementList<ChildEntry> {
	
	public static final String tag;

	private static final String[] strings;
	
	// decodes the string table
	static {
		// Each table entry comes from one slice of source text whose chars are XORed with key ^ y,
		// y being picked by position modulo 7; for example, position 8 uses the same y as position
		// 1, which is 22.
		String[] a = new String[4];
		int i = 0;
		String s = "";
		int len = s.length();
		char c = '&';
		int n = -1;
		
		outer:
		for (;;) {
			int key = 36;
			n++;
			String t = s.substring(n, n + c);
			int state = -1;
			for (;;) { 
				char[] arr = t.toCharArray();
				int m = arr.length;
				int k = 0;
				do {
					char x = arr[k];
					char y;
					int z = k % 7;
					switch (z) {
							case 0: 
								y = 43;
								break;
							case 1: 
								y = 22; 
								break;
							case 2: 
								y = 72; 
								break;
							case 3: 
								y = 87; 
								break;
							case 4: 
								y = 112; 
								break;
							case 5: 
								y = 32; 
								break;
							default: 
								y = 3; 
							break;
					}
					char w = (char) (x ^ (key ^ y));
					arr[k] = w;
					k++;
				} while (k < m);
				String r = new String(arr).intern();
				// The first source is read with key 36 and starts with slice length 38. Once a
				// first-key slice ends it, a second source with starting length 9 is read with key
				// 41 until its end stops the outer loop.
				switch (state) {
					case 0:
						a[i++] = r;
						n += c;
						if (n >= len) {
							break outer;
						}
						c = s.charAt(n);
						break;
					default:
						a[i++] = r;
						n += c;
						if (n >= len) {
							s = "";
							len = s.length();
							c = 9;
							n = -1;
						} else { 
							c = s.charAt(n);
							continue outer; 
						}
					break;
				} 
				key = 41;
				n++;
				t = s.substring(n,n + c);
				state = 0; 
			} 
		}
		strings = a;
		tag = strings[2];
	}		


	/**
	 * Constructor.
	 */
	public EntryGroup() {
		super(new ChildEntry());
	}

	
	/**
	 * Data part serializer.
	 * 
	 * @param prefix namespace prefix
	 * @param newLine line separator
	 * @param singleIndent single indent
	 * @return serialized element
	 */
	public byte[] serialize(String prefix, String newLine, String singleIndent) {
		final XmlWriter writer = new XmlWriter(newLine, singleIndent);
		final boolean conditional = FeatureFlags.isDisabled();
		writer.writePrefixed(prefix + strings[1], valid);
		for (int i = 0; i < items.size(); i++) { 
			final ChildEntry entry = items.get(i);
			final byte[] bytes = entry.serialize(prefix, newLine + "", singleIndent);
			writer.writeRawBytes(bytes);
			// A true conditional makes this return after the first entry, dropping the rest and
			// the tag.
			if (conditional) {
				return writer.getOutput(); 
			}
		}
		writer.writeOpenTag(prefix + strings[2]);		
		return writer.getOutput();
	}

	
	/**
	 * Parser.
	 * 
	 * @param node XML node
	 * @param depth depth level
	 * @return parsed element
	 * @throws XmlException parsing error
	 */
	public static EntryGroup parse(Node node, int depth) throws XmlException {
		// Here a true conditional stops the loop before any child is read, unlike the sibling
		// classes, which stop on false.
		final boolean conditional = FeatureFlags.isDisabled();
		final EntryGroup element = new EntryGroup();
		element.setNode(node);
		element.setIndex(depth);			
		final NodeList nodes = node.getChildNodes();
		
		for (int index = 0; index < nodes.getLength(); ++index) {
			if (conditional) {
				break;
			}
			String name = nodes.item(index).getLocalName();
			if (name == null && !conditional) { 
				continue; 
			}
			name = nodes.item(index).getLocalName();
			// Only children named like table entry 3 become entries, each parsed at this group's
			// own depth.
			if (name.equals(strings[3])) {
				ChildEntry subElement = null;
				subElement = ChildEntry.parse(nodes.item(index), depth);
				element.items.add(subElement);
			}		
			if (conditional) { 
				break; 
			}
		}
		
		// The check runs on the raw child count, so text-only content passes and only a childless
		// node throws.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[0]);
		}
		return element;
	}

}
