/*
 * Builds a ProviderList from a DOM element, collecting one Pair per child whose local name matches
 * a table entry, in document order. When Flags.isChecked() is true, any element with children
 * comes back as a list with no items. An element with no children yields an empty list on either
 * path. A wrong element name raises XmlException.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;

public class ProviderList extends AbstractXmlNode {

	/**
	 * setItems stores the given reference without copying, so the caller's list and this one are
	 * shared.
	 */
	ArrayList<Pair> items = new ArrayList<Pair>();

	public ArrayList<Pair> getItems() {
		return items;
	}

	public void setItems(ArrayList<Pair> pairs) {
		items = pairs;
	}
	
	public static ProviderList parse(Node node) throws Exception {
		boolean checked = Flags.isChecked();
		ProviderList list = new ProviderList();
		if (((node.getLocalName().equals(lookupNames[2])))) {
			ArrayList<Pair> pairs = new ArrayList<Pair>();

			NodeList l = node.getChildNodes();
			int i = 0;
			while (i < l.getLength()) {
					// with the flag set the list is returned without its items
					if ( checked ) return list;
					String ln = l.item(i).getLocalName();
					// Text and comment children have a null local name and are skipped by the
					// first test.
					if (ln != null && ln.equals(lookupNames[0])) {
						Node n = l.item(i);
						pairs.add(Pair.parse(n));
					}

				i++;
			}
			// Items are attached only after the walk, so an exception from Pair.parse propagates
			// and no partial list is returned.
			list.setItems(pairs);
			return list;
		}
		throw new XmlException(lookupNames[3]);
	}
	
	public static final String tag;
	
	/**
	 * Four names filled in the static block and matched against element and child names.
	 */
	private static final String[] lookupNames;

	static {
		String
		lookupBlock = "";
		int
		lookupIdx = 0,
		lookupLen = lookupBlock.length(),
		w = 20,
		q = -1,
		y = 113,
		k;
		boolean lastBlock = false;
		char[]	x;
		String
		t, u =
		lookupBlock.substring(++q, q + w);
		String[] names = new String[4];
		// Each chunk is XORed with y and a 7-position repeating key, then interned into the next
		// slot.
		do {
			x = u.toCharArray();
			for (k = 0; k < x.length; k++) {
				x[k] = (char) (x[k] ^ (y ^ (k % 7 == 0 ? 0x50 : k % 7 == 1 ? 0x19
						: k % 7 == 2 ? 0x7B : k % 7 == 3 ? 0x50
								: k % 7 == 4 ? 0x4C : k % 7 == 5 ? 0x77 : 0x6E)));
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
				w = 24;
				q = -1;
				y = 113;
				u = lookupBlock.substring(++q, q + w);
			} else {
				break;
			}
		} while (true);
		lookupNames = names;
		tag = lookupNames[1];
	}
	
}
