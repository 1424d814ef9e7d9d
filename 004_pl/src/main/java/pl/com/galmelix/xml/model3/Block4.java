/*
 * Holds one element with an optional name, a group template and a detail list, and converts it
 * between a DOM node and serialized bytes. fromNode builds an instance from a parsed node and
 * records the node and position p, while serialize writes it back through an XmlWriter and embeds
 * the bytes its children produce. Both methods branch on whether BaseElement's string cache is
 * present, and every tag or attribute name they compare or write comes from the strings array
 * filled in the static block.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Block4 extends NodeHolder {

	public static final String tagName;
	
	private String name = null;
	private ElementTemplate group = null;		
	private GroupList detail = null;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public GroupList getDetail() {
		return detail;
	}
	public void setDetail(GroupList detail) {
		this.detail = detail;
	}
	public ElementTemplate getGroup() {
		return group;
	}
	public void setGroup(ElementTemplate group) {
		this.group = group;
	}
	
	@Override
	public byte[] serialize(String tab, String code, String nl) {
		String[] sc = BaseElement.getStringCache();
		XmlWriter w = new XmlWriter(code, nl);
		// Children are serialized with the same tab as this element, so this method adds no extra
		// indentation, and code + "" hands them an equal encoding string.
		w.writeTagStart(tab + strings[0]);		
		if (sc != null) {
			if (name != null)
				w.writeAttribute(strings[2], name);
			// The name attribute and the blank line are written only when the string cache exists,
			// and the modified flag is passed on to the writer.
			w.writeBlankLine(modified);
		}
		if (sc != null) {
			if (group != null)
				w.writeRawBytes(group.toBytes(tab, code +"", nl));
		}
		if (detail != null)
			w.writeRawBytes(detail.serialize(tab, code+"", nl));
		// The element is closed with strings[4], the same value exposed as tagName.
		w.writeOpenTag(tab + strings[4]);	
		return w.getOutput();
	}
	public static Block4 fromNode(org.w3c.dom.Node n, int p) throws XmlException {
		Block4 res = new Block4();
		String[] sc = BaseElement.getStringCache();
		res.setNode(n);
		res.setIndex(p);
		NamedNodeMap nnm = n.getAttributes();
		Object obj = null;
		Node nameAttr = nnm.getNamedItem(strings[1]);
		// without the string cache the children are read from the attribute node
		Node parent = nameAttr;
		// With the cache present, the name comes from the strings[1] attribute and the children
		// are read from the element itself.
		if (sc != null) {
			if (nameAttr != null)
				res.setName(nnm.getNamedItem(strings[1]).getNodeValue());
			parent = n;
		}
		NodeList nl = parent.getChildNodes();
		
		// Children with no local name, such as text, are skipped. A strings[5] child sets group
		// and a strings[3] child sets detail, so a later match of either replaces an earlier one.
		for (int i = 0; i < nl.getLength(); i++) {
			String ln = nl.item(i).getLocalName();
			if (sc != null && ln == null)
				continue;
			if (sc == null) {
				// Without the cache only the first child is examined: a strings[5] match is stored
				// as detail, and the loop ends either way.
				if (ln.equals(strings[5]))
					res.setDetail(GroupList.parse(nl.item(i), p));
				break;
			}
			if (ln.equals(strings[5])) {
				Object obj2 = null;
				res.setGroup(ElementTemplate.parse(nl.item(i), p));
			}
			if (nl.item(i).getLocalName().equals(strings[3])) {
				Object obj3 = null;
				res.setDetail(GroupList.parse(nl.item(i), p));
			}
		}		
		return res;
	}

	private static final String[] strings;	
	static
	{
		// Six slots that the two blocks below fill in order, with count marking the next free
		// slot.
		String[] cache = new String[6];
		int count = 0;
		// first packed block, decoded with key 100
		String s = "";
		int l = s.length();
		// The first segment is 18 chars long, and each later length is the char just after the
		// previous segment. Every char is XORed with key ^ mask, where the mask cycles through
		// seven values by position, so position 0 with key 100 uses 100 ^ 62 = 90.
		int j = 18;
		int i = -1;
		while (true) {
			i++;
			char[] c1 = s.substring(i, i + j).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 51;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 108;
					break;
				}
				c1[k] = (char) (c1[k] ^ (100 ^ mask));
				k++;
			} while (k < c1.length);
			cache[count++] = new String(c1).intern();
			i += j;
			if (i >= l)
				break;
			j = s.charAt(i);
		}
		// second packed block, decoded with key 75
		s = "";
		l = s.length();
		j = 18;
		i = -1;
		while (true) {
			i++;
			char[] c1 = s.substring(i, i + j).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 51;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 108;
					break;
				}
				c1[k] = (char) (c1[k] ^ (75 ^ mask));
				k++;
			} while (k < c1.length);
			cache[count++] = new String(c1).intern();
			i += j;
			if (i >= l)
				break;
			j = s.charAt(i);
		}
		strings = cache;
		tagName = strings[4];
	}	

	private static XmlException rethrow(XmlException t) {
		return t;
	}		
}
