/*
 * Holds one element made of a required body value and an optional link: parse builds it from a DOM
 * node and write turns it back into bytes. Its element names are decoded once in the static block
 * into tagNames. Both methods pick names from that table by index, so the table's order must stay
 * fixed.
 */
package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Container2 extends XmlNodeBase {

	public static final String tagName;

	private ValueElement body = null;
	private Link2 link = null;

	private static final String[] tagNames;
	static {
		// the names are stored xor-packed, each following segment is preceded by its length
		String[] packed = { "", "" };
		// Gives the length of the first segment of each packed string; each later segment's length
		// is the char stored just after the previous segment.
		int[] firstLengths = { 6, 6 };
		int[] salts = { 65, 19 };
		int[] key = { 12, 2, 19, 10, 71, 61, 26 };
		String[] tags = new String[4];
		int ti = 0;
		for (int part = 0; part < packed.length; part++) {
			String temp = packed[part];
			int kl = firstLengths[part];
			for (int ki = 0;; ki++) {
				// With a first length of 6, the segment spans indices 0 to 5 and the next length
				// char sits at 6. The loop's ki++ then starts the next segment at 7.
				char[] chars = temp.substring(ki, ki + kl).toCharArray();
				int n = 0;
				do {
					// The mask mixes the part's salt with a key entry that restarts at index 0 for
					// every segment; the do-while touches chars[0] first, so no segment may be
					// empty.
					chars[n] = (char) (chars[n] ^ (salts[part] ^ key[n % 7]));
				} while (++n < chars.length);
				tags[ti++] = new String(chars).intern();
				if ((ki += kl) >= temp.length())
					break;
				kl = temp.charAt(ki);
			}
		}
		tagNames = tags;
		tagName = Container2.tagNames[0];
	}

	public Link2 getLink() {
		return link;
	}

	public void setLink(Link2 link) {
		this.link = link;
	}

	public ValueElement getBody() {
		return body;
	}

	public void setBody(ValueElement body) {
		this.body = body;
	}

	public byte[] write(String tag, String prefix, String encoding) {
		XmlWriter fw = new XmlWriter(prefix, encoding);
		fw.writePrefixed(tag + tagNames[2], valid);
		// Body is written without a null check, so it must be set before write; link is written
		// only when present, between body and the closing name.
		fw.writeRawBytes(body.toBytes(tag, prefix + "", encoding));
		if (link != null)
			fw.writeRawBytes(link.write(tag, prefix + "", encoding));
		fw.writeOpenTag(tag + tagNames[0]);
		return fw.getOutput();
	}

	public static Container2 parse(Node node, int depth) throws XmlException {
		Container2 container = new Container2();
		container.setNode(node);
		container.setIndex(depth);
		NodeList elements = node.getChildNodes();
		for (int index = 0; index < elements.getLength(); index++) {
			if (elements.item(index).getLocalName() == null)
				continue;
			// If several children share a name, each replaces the one set before it, so the last
			// wins; depth is passed down unchanged.
			if (elements.item(index).getLocalName().equals(tagNames[3]))
				container.setBody(ValueElement.parse(elements.item(index),
						depth));
			if (elements.item(index).getLocalName().equals(tagNames[1]))
				container.setLink(Link2.parse(elements.item(index), depth));
		}
		return container;
	}
}
