/*
 * Holds ResourceElement entries read from one DOM node and writes them back as XML bytes. The
 * static block decodes three keys once: keys[1] selects which children parse keeps, keys[0]
 * prefixes the opening line, and keys[2], also published as label, names the closing tag. encode
 * differs from the other lists in calling serialize on each entry rather than encode. parse
 * accepts a node with no children and returns an empty list.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class StyleList extends pl.com.galmelix.xml.ElementList<ResourceElement> {
	
	public static final String label;
	private static final String[] keys;
	static {
		String[] s = new String[3];
		decode("", 8, 87, s, 0);
		keys = s;
		label = keys[2];
	}

	// Decrypts the length-prefixed chunks of t into s from index i on; returns the next free index.
	private static int decode(String t, int n, int key, String[] s, int i) {
		int m = t.length();
		int j = -1;
		while (true) {
			j++;
			char[] q = t.substring(j, j + n).toCharArray();
			int p = 0;
			do {
				int mask;
				switch (p % 7) {
				case 0: mask = 13; break;
				case 1: mask = 34; break;
				case 2: mask = 31; break;
				case 3: mask = 74; break;
				case 4: mask = 10; break;
				case 5: mask = 114; break;
				default: mask = 114; break;
				}
				// The masks for positions 5 and 6 are equal, so with key 87 both XOR by 87^114 =
				// 37.
				q[p] = (char) (q[p] ^ (key ^ mask));
				p++;
			} while (p < q.length);
			s[i++] = new String(q).intern();
			j += n;
			if (j >= m) {
				return i;
			}
			n = t.charAt(j);
		}
	}

	public StyleList() {
		super(new ResourceElement());
	}

	public byte[] encode(String cacheDir, String cacheName, String cacheExt) {
		// cacheName and cacheExt configure the writer, while cacheDir is prepended to the opening
		// and closing tag names.
		XmlWriter xmlWriter = new XmlWriter(cacheName, cacheExt);
		xmlWriter.writePrefixed(cacheDir+keys[0], valid);
		for (int i = 0; i < items.size(); i++) {
			xmlWriter.writeRawBytes(items.get(i).serialize(cacheDir, cacheName+"",cacheExt));
		}
		xmlWriter.writeOpenTag(cacheDir+keys[2]);
		return xmlWriter.getOutput();
	}

	public static StyleList parse(Node node, int j) throws XmlException {
		StyleList result = new StyleList();
		result.setNode(node);
		result.setIndex(j);
		// Only direct children are scanned here.
		String nodeName;		NodeList list = node.getChildNodes();
		for (int i=0, a=list.getLength(); i<a; i++) {
			if ((nodeName = list.item(i).getLocalName())	!=	null) {
				if (nodeName.equals(keys[1])) {
					// Each entry gets the list's index j, so all entries share the same index.
					ResourceElement container = ResourceElement.parse(list.item(i), j);
					result.items.add(container);
				}
			}
		}
		return result;
	}
}
