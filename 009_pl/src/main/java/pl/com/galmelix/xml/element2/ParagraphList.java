/*
 * Parses and writes a list of ParagraphItem entries held under one DOM node. Four keys are decoded
 * at class load from two chunked inputs with different starting lengths and XOR keys. keys[1]
 * names the accepted child elements, keys[0] is the error message for a node without children,
 * keys[2] starts the output and keys[3], the label, closes it. Unlike the sibling lists, encode
 * opens with writeLine instead of writePrefixed.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ParagraphList extends pl.com.galmelix.xml.ElementList<ParagraphItem> {
	
	public static final String label;
	private static final String[] keys;
	static {
		String[] s = new String[4];
		// The returned slot count places the second batch right after the first in the same array.
		int i = decode("", 42, 14, s, 0);
		decode("", 13, 62, s, i);
		keys = s;
		label = keys[3];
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
				case 0: mask = 1; break;
				case 1: mask = 45; break;
				case 2: mask = 109; break;
				case 3: mask = 119; break;
				case 4: mask = 94; break;
				case 5: mask = 92; break;
				default: mask = 47; break;
				}
				// With key 14, position 0 XORs by 14^1 = 15 and position 1 by 14^45 = 35; the
				// pattern repeats every seven chars.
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

	public ParagraphList() {
		super(new ParagraphItem());
	}

	@Override
	public byte[] encode(String cacheDir, String cacheName, String cacheExt) {
		XmlWriter xmlWriter = new XmlWriter(cacheName, cacheExt);
		xmlWriter.writeLine(cacheDir+keys[2], valid);
		for (int i = 0; i < items.size(); i++) {
			xmlWriter.writeRawBytes(items.get(i).encode(cacheDir, cacheName+"",cacheExt));
		}
		xmlWriter.writeOpenTag(cacheDir+keys[3]);
		return xmlWriter.getOutput();
	}

	public static ParagraphList parse(Node node, int j) throws XmlException {
		ParagraphList result = new ParagraphList();
		String nodeName;
		result.setNode(node);
		result.setIndex(j);
		NodeList list = node.getChildNodes();
		for (int i=0, a=list.getLength(); i<a; i++) {
			// Nodes without a local name, such as text nodes or nodes created without namespace
			// support, yield null and are skipped.
			if ((nodeName = list.item(i).getLocalName())	!=	null) {
				if (nodeName.equals(keys[1])) {
					ParagraphItem item = ParagraphItem.parse(list.item(i), j);
					result.items.add(item);
				}
			}
		}
		// Only a node with zero child nodes of any kind fails; children that match nothing still
		// pass and give an empty list.
		if (list.getLength()==0) throw new XmlException(keys[0]);
		return result;
	}
}
