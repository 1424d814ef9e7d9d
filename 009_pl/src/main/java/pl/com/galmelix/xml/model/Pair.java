/*
 * Builds a Pair from a DOM element by combining a Document2 child and a Value child, matching
 * names against a table decoded when the class loads. parse reads Flags.isChecked() first. When it
 * is set, only the first child is examined, and a match goes through Value.parse into second.
 * Otherwise every child is walked, with one name sent to Document2.parse and another to
 * Value.parse. A wrong element name raises XmlException.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Pair extends AbstractXmlNode {

	private Document2 first;
	private Value second;

	public Document2 getFirst() {
		return first;
	}

	public void setFirst(Document2 document) {
		this.first = document;
	}

	public Value getSecond() {
		return second;
	}

	public void setSecond(Value node) {
		this.second = node;
	}

	public static Pair parse(Node node) throws Exception {
		boolean checked = Flags.isChecked();
		// No null check guards this, so a null node or a null local name throws from the
		// dereference.
		if (((node.getLocalName().equals(lookupNames[4])))) {
			Pair item = new Pair();

			NodeList l = node.getChildNodes();
			int i = 0;
			// Children with other names are ignored, and a repeated name overwrites the earlier
			// result.
			while (i < l.getLength()) {
				String ln = l.item(i).getLocalName();
				if ( checked ) {
					// with the flag set only the first child is read
					if (ln.equals(lookupNames[3])) {
						Node n = l.item(i);
						item.setSecond(Value.parse(n));
					}
					break;
				}
				if (ln != null) {
					if (ln.equals(lookupNames[3])) {
						Node n = l.item(i);
						item.setFirst(Document2.parse(n));
					} else if (l.item(i).getLocalName().equals(lookupNames[0])) {
						Node n = l.item(i);
						item.setSecond(Value.parse(n));
					}
				}
				i++;
			}
			return item;
		}
		throw new XmlException(lookupNames[1]);
	}
	
	public static final String tag;
	
	/**
	 * Five names filled in the static block; parse compares child and element names with fixed
	 * slots.
	 */
	private static final String[] lookupNames;

	static {
		String
		lookupBlock = "";
		int
		lookupIdx = 0,
		lookupLen = lookupBlock.length(),
		w = 11,
		q = -1,
		y = 69,
		k;
		boolean lastBlock = false;
		char[]	x;
		String
		t, u =
		lookupBlock.substring(++q, q + w);
		String[] names = new String[5];
		// Each chunk is XORed with y and a 7-position repeating key, interned and stored; the char
		// after a chunk gives the next chunk's length.
		do {
			x = u.toCharArray();
			for (k = 0; k < x.length; k++) {
				x[k] = (char) (x[k] ^ (y ^ (k % 7 == 0 ? 0x1F : k % 7 == 1 ? 0x58
						: k % 7 == 2 ? 0x2C : k % 7 == 3 ? 0x1C
								: k % 7 == 4 ? 0x29 : k % 7 == 5 ? 0x45 : 0x6F)));
			}
			t = new String(x);
			names[lookupIdx++] = t.intern();
			if ((q += w) < lookupLen) {
				w = lookupBlock.charAt(q);
				u = lookupBlock.substring(++q, q + w);
			} else if (!lastBlock) {
				// the second block is decoded with its own key
				lastBlock = true;
				lookupBlock = "";
				lookupLen = lookupBlock.length();
				w = 14;
				q = -1;
				y = 108;
				u = lookupBlock.substring(++q, q + w);
			} else {
				break;
			}
		} while (true);
		lookupNames = names;
		// Element name read by other classes, taken from the decoded table.
		tag = lookupNames[2];
	}
	
}
