/*
 * Holds the ElementItem children of one DOM node and converts them both ways. parse walks the
 * node's direct children, keeps those whose local name equals keys[1], and parses each into an
 * item given the same index. encode writes an opening line, then each item's own encoded bytes in
 * list order, then the closing tag named by label. The static block rebuilds the key strings once
 * with decode, so keys and label are fixed before any instance exists.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ElementList extends pl.com.galmelix.xml.ElementList<ElementItem> {
	
	public static final String label;
	private static final String[] keys;
	static {
		String[] s = new String[4];
		// The first call fills from slot 0 and returns the next free slot, so the second call
		// continues after it instead of overwriting it.
		int i = decode("", 52, 121, s, 0);
		decode("", 23, 116, s, i);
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
				case 0: mask = 45; break;
				case 1: mask = 42; break;
				case 2: mask = 28; break;
				case 3: mask = 16; break;
				case 4: mask = 16; break;
				case 5: mask = 125; break;
				default: mask = 103; break;
				}
				// Each char is XORed with key^mask, and the mask cycles every seven positions;
				// with key 52, position 0 uses 52^45 = 25 and position 7 reuses it.
				q[p] = (char) (q[p] ^ (key ^ mask));
				p++;
			} while (p < q.length);
			s[i++] = new String(q).intern();
			j += n;
			if (j >= m) {
				return i;
			}
			// The char after a chunk gives the next chunk's length, and the j++ at the loop top
			// skips it; a first chunk of length 4 puts the length char at index 4 and the next
			// chunk at index 5.
			n = t.charAt(j);
		}
	}

	public ElementList() {
		super(new ElementItem());
	}

	public byte[] encode(String cacheDir, String cacheName, String cacheExt) {
		XmlWriter xmlWriter = new XmlWriter(cacheName, cacheExt);
		xmlWriter.writePrefixed(cacheDir+keys[3], valid);
		for (int i=0, n=items.size(); i<n; i++) {
			xmlWriter.writeRawBytes(items.get(i).encode(cacheDir, cacheName+"",cacheExt));
		}
		xmlWriter.writeOpenTag(cacheDir+keys[2]);
		return xmlWriter.getOutput();
	}

	public static ElementList parse(Node node, int i) throws XmlException {
		ElementList result = new ElementList();
		result.setNode(node);
		result.setIndex(i);
		String nodeName;
		NodeList list = node.getChildNodes();
		for (int l=0, j=0, a=list.getLength(); j<a; j++) {
			if ((nodeName = list.item(j).getLocalName())	!=	null) {
				if (nodeName.equals(keys[1])) {
					ElementItem item = ElementItem.parse(list.item(j), i);
					result.items.add(item);
				}
			}
		}
		// Counts every child node, text included, so a node holding only whitespace passes even
		// when no item matched.
		if (list.getLength()==0) throw new XmlException(keys[0]);
		return result;
	}
}
