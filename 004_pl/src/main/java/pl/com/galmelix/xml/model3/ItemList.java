/*
 * Holds an ordered list of XmlCrypto entries and converts it between a DOM node and serialized
 * bytes. fromNode passes each child whose local name equals strings[2] to XmlCrypto.fromNode and
 * collects the results. serialize writes the opening tag, then each entry's build output in list
 * order, then the closing tag strings[0], which is also tagName.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XmlCrypto;

public class ItemList extends NodeHolder {

	public static final String tagName;
	
	/**
	 * A raw list. serialize casts every element to XmlCrypto, so anything else placed here through
	 * setItems fails there.
	 */
	private ArrayList items = new ArrayList();
	
	public ArrayList getItems() {
		return items;
	}
	public void setItems(ArrayList items) {
		this.items = items;
	}
	public byte[] serialize(String tab, String code, String nl) {
		XmlWriter w = new XmlWriter(code, nl);
		String[] sc = BaseElement.getStringCache();
		// The opening tag is strings[1], and the modified flag goes to the writer.
		w.writePrefixed(tab + strings[1], modified);
		for (int i = 0; i < items.size(); i++) {
			w.writeRawBytes(((XmlCrypto) items.get(i)).build(tab, code + "", nl));
			// without the string cache the closing tag is not written
			if (sc == null) return w.getOutput();
		}		
		w.writeOpenTag(tab + strings[0]);
		return w.getOutput();
	}
	
	public static ItemList fromNode(org.w3c.dom.Node n, int p) throws XmlException {
		ItemList res = new ItemList();
		res.setNode(n);
		String[] sc = BaseElement.getStringCache();
		res.setIndex(p);
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			String ln = nl.item(i).getLocalName();
			if (sc != null && ln == null)
				continue;
			if (ln.equals(strings[2])) {				
				Object obj = null;
				XmlCrypto xc = XmlCrypto.fromNode(nl.item(i));
				res.items.add(xc);
			}
			// Without the string cache the loop stops after the first child, so at most one entry
			// is read.
			if (sc == null) break;
		}		
		return res;
	}

	private static final String[] strings;	
	static
	{
		String[] cache = new String[3];
		int count = 0;
		// packed block, decoded with key 54
		String s = "";
		int l = s.length();
		// Segments start at 10 chars, and each later length is read from the char after the
		// previous segment. Each char is XORed with 54 ^ mask, and the mask cycles through seven
		// values, so position 0 uses 54 ^ 32 = 22.
		int j = 10;
		int i = -1;
		while (true) {
			i++;
			char[] c1 = s.substring(i, i + j).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 41;
					break;
				}
				c1[k] = (char) (c1[k] ^ (54 ^ mask));
				k++;
			} while (k < c1.length);
			cache[count++] = new String(c1).intern();
			i += j;
			if (i >= l)
				break;
			j = s.charAt(i);
		}
		strings = cache;
		tagName = strings[0];
	}

	private static XmlException rethrow(XmlException e) {
		return e;
	}

		
}
