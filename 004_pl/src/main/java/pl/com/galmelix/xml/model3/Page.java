/*
 * Holds an optional header list and an optional footer list and converts them between a DOM node
 * and serialized bytes. fromNode scans the node's children: with the string cache, a strings[1]
 * child goes through AmNodeList.parse as header and a strings[3] child through AcNodeList.parse as
 * footer. serialize writes the opening tag strings[0], then the header, then the footer, then the
 * closing tag strings[2], which is tagName. Whether BaseElement's string cache exists changes both
 * directions.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Page extends NodeHolder {

	public static final String tagName;
	
	private AmNodeList header = null;
	private AcNodeList footer = null;
	
	public AcNodeList getFooter() {
		return footer;
	}
	public void setFooter(AcNodeList footer) {
		this.footer = footer;
	}
	public AmNodeList getHeader() {
		return header;
	}
	public void setHeader(AmNodeList header) {
		this.header = header;
	}
	
	public byte[] serialize(String tab, String code, String nl) {
		XmlWriter w = new XmlWriter(code, nl);
		String[] sc = BaseElement.getStringCache();
		w.writePrefixed(tab + strings[0], modified);		
		// The header is written only when the string cache is present, while the footer is written
		// whenever it is set.
		if (sc != null && header != null) {
			w.writeRawBytes(header.serialize(tab, code+"", nl));
		}		
		if (footer != null) {
			w.writeRawBytes(footer.serialize(tab, code+"", nl));
		}		
		w.writeOpenTag(tab + strings[2]);
		return w.getOutput();
	}
	public static Page fromNode(org.w3c.dom.Node n, int p) throws XmlException {
		Page res = new Page();
		res.setNode(n);
		String[] sc = BaseElement.getStringCache();
		res.setIndex(p);
		NodeList nl = n.getChildNodes();				
		for (int i = 0; i < nl.getLength(); i++) {
			String ln = nl.item(i).getLocalName();
			if (sc != null && ln == null)
				continue;
			if (sc == null) {
				// without the string cache only the first child is examined
				if (ln.equals(strings[1]))
					res.setFooter(AcNodeList.parse(nl.item(i), p));
				// In this branch a strings[1] child is parsed as the footer, and the method
				// returns after that one child whatever its name, so header stays null.
				return res;
			}
			// With the cache, the two names are checked exclusively, and a repeated child replaces
			// the earlier result.
			if (ln.equals(strings[1]))
				res.setHeader(AmNodeList.parse(nl.item(i), p));
			else if (ln.equals(strings[3]))
				res.setFooter(AcNodeList.parse(nl.item(i), p));
		}
	  return res;
	}

	private static final String[] strings;	
	static
	{
		// Four slots that the two blocks fill in order, with count marking the next free slot.
		String[] cache = new String[4];
		int count = 0;
		// first packed block, decoded with key 60
		String s = "";
		int l = s.length();
		// Segments start at 10 chars, and each later length is the char after the previous
		// segment. Each char is XORed with key ^ mask, so position 0 uses 60 ^ 121 = 69 in this
		// block and 122 ^ 121 = 3 in the next one.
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
					mask = 121;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 101;
					break;
				}
				c1[k] = (char) (c1[k] ^ (60 ^ mask));
				k++;
			} while (k < c1.length);
			cache[count++] = new String(c1).intern();
			i += j;
			if (i >= l)
				break;
			j = s.charAt(i);
		}
		// second packed block, decoded with key 122
		s = "";
		l = s.length();
		j = 10;
		i = -1;
		while (true) {
			i++;
			char[] c1 = s.substring(i, i + j).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 101;
					break;
				}
				c1[k] = (char) (c1[k] ^ (122 ^ mask));
				k++;
			} while (k < c1.length);
			cache[count++] = new String(c1).intern();
			i += j;
			if (i >= l)
				break;
			j = s.charAt(i);
		}
		strings = cache;
		tagName = strings[2];
	}	

	private static XmlException rethrow(XmlException t) {
		return t;
	}		


}
