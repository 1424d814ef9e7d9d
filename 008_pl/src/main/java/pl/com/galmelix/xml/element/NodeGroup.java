/*
 * Keeps an ordered list of ChildNode children and moves it between DOM nodes and bytes. A static
 * initializer fills a four-entry string table at class load; entry 0 doubles as the public tag and
 * the last thing serialize writes. parse adds each child named like entry 3, parsed by
 * ChildNode.parse, to the items list, and serialize writes entry 2 as a marker, then each child's
 * bytes, then the tag.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element - node group (list of nodes).
 */
public class NodeGroup extends ElementList<ChildNode> {
	
	public static final String tag;

	private static final String[] strings;
	
	// decodes the string table
	static {
		// Slices of source text become table entries by XORing each char with key ^ y, where y
		// cycles through seven values by position; position 0 uses 17 and position 6 uses 115.
		String[] a = new String[4];
		int i = 0;
		String s = "";
		int len = s.length();
		char c = 19;
		int n = -1;
		
		outer:
		for (;;) {
			int key = 119;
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
							y = 17; 
							break;
						case 1: 
							y = 71; 
							break;
						case 2: 
							y = 123; 
							break;
						case 3: 
							y = 79; 
							break;
						case 4: 
							y = 120; 
							break;
						case 5: 
							y = 15; 
							break;
						default: 
							y = 115; 
						break;
					}
					char w = (char) (x ^ (key ^ y));
					arr[k] = w;
					k++;
				} while (k < m);
				String r = new String(arr).intern();
				// The first source uses key 119 and starting slice length 19. A first-key slice
				// that ends it switches to a second source, also starting at length 19 but read
				// with key 83, until its end breaks out.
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
							c = 19;
							n = -1;
						} else { 
							c = s.charAt(n);
							continue outer; 
						}
						break;
				} 
				key = 83;
				n++;
				t = s.substring(n, n + c);
				state = 0; 
			} 
		}
		strings = a;
		tag = strings[0];
	}
	
	/**
	 * Constructor.
	 */
	public NodeGroup() {
		super(new ChildNode());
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
		
		writer.writePrefixed(prefix + strings[2], valid);
		
		for (int i = 0; i < items.size(); i++) { 
			final ChildNode child = items.get(i);
			final byte[] bytes = child.serialize(prefix, newLine + "", singleIndent);
			writer.writeRawBytes(bytes);
			// When conditional is true, output stops after the first child and the tag is never
			// written.
			if (conditional) {
				return writer.getOutput();
			}			
		}
		
		writer.writeOpenTag(prefix + strings[0]);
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
	public static NodeGroup parse(Node node, int depth) throws XmlException {
		final NodeGroup element = new NodeGroup();
		// If conditional is false the loop breaks at once and no children are read, though the
		// empty check still applies.
		final boolean conditional = FeatureFlags.isEnabled();
		String name;
		
		element.setNode(node);
		element.setIndex(depth);
		
		final NodeList nodes = node.getChildNodes();
		
		for (int index = 0; index < nodes.getLength(); ++index) {
			if (!conditional) {
				break;
			}
			name = nodes.item(index).getLocalName();
			// Nodes with no local name, such as DOM text nodes, are skipped so equals is never
			// called on null.
			if (name == null && conditional) { 
				continue; 
			}
			name = nodes.item(index).getLocalName();
			if (name.equals(strings[3])) {
				ChildNode subElement; 
				subElement = null;
				subElement = ChildNode.parse(nodes.item(index), depth);
				element.items.add(subElement);
			}
			if (!conditional) {
				break;
			}
		}
		// Any child, text included, avoids this throw; only a node with no children gets table
		// entry 1 as the message.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[1]);
		}
		return element;
	}

}
