/*
 * Reads a reference element from a DOM node and writes it back out as XML bytes. parse stores the
 * node and index, copies the uri attribute when a second attribute is present, then turns the
 * first matching child element into a Block2 held as content. serialize writes an indented element
 * name, the optional uri attribute, the content's own bytes and a final tag. Both paths take their
 * element and attribute names from a static table built once at class load, and both change
 * behaviour when Part.getFlags() returns non-null.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Reference extends XmlNodeBase {

	private String uri = null;
	private Block2 content = null;
	public static final String tag6;

	static {
		// Five slots, filled in order from two packed blocks; count points at the next free slot.
		String[] values = new String[5];
		int count = 0;
		// two packed blocks of length-prefixed chunks, each decoded with its own salt
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\b';
		int salt = 24;
		boolean lastBlock = false;
		int pos = -1;
		// Each pass XORs a chunk's chars with salt XOR a mask picked by position mod 7 (for k = 0
		// in the first block the key is 24 ^ 75 = 83), and the char after the chunk gives the next
		// chunk's length.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 101;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 113;
					break;
				default:
					mask = 112;
					break;
				}
				chars[k] = (char) (chars[k] ^ (salt ^ mask));
				k++;
			} while (k < chars.length);
			values[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0017';
			salt = 91;
			lastBlock = true;
			pos = -1;
		}
		tags = values;

		// Must run after tags is filled; it exposes the same name serialize passes to
		// writeOpenTag.
		tag6 = Reference.tags[3];
	}

	/**
	 * @return the content
	 */
	public Block2 getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(Block2 content) {
		this.content = content;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @param uri
	 *            the uri to set
	 */
	public void setUri(String uri) {
		this.uri = uri;
	}

	private static final String[] tags;

	/**
	 * Serializacija
	 * 
	 * @param ns
	 *            przestrzen nazw
	 * @param version
	 *            wersja xml-a
	 * @param encoding
	 *            kodowanie
	 * @return dane w postaci byte[]
	 */

	public byte[] serialize(String ns, String version, String encoding) {
		XmlWriter x = new XmlWriter(version, encoding);
		byte[] res = null;
		int[] a = Part.getFlags();
		x.writeIndented(ns + tags[2]);
		// With non-null flags only the indented name is written.
		if (a == null) {
			if (uri != null)
				x.writeAttribute(tags[1], uri);
			x.writeBlankLine(valid);
			// Requires content to be set beforehand, for example by parse.
			res = content.serialize(ns, version + "", encoding);
			x.writeRawBytes(res);
			x.writeOpenTag(ns + tags[3]);
		}
		res = x.getOutput();
		return res;
	}

	public static Reference parse(Node node, int index) throws XmlException {
		int[] i = Part.getFlags();
		int idx = index;
		Reference parsed = new Reference();
		parsed.setNode(node);
		parsed.setIndex(idx);
		NamedNodeMap attributes = node.getAttributes();
		Node attrn = attributes.getNamedItem(tags[4]);
		String itname = null;
		int[] a0 = i;
		Node source = attrn;
		// With null flags, children are read from the element itself; otherwise from the attribute
		// node.
		if (a0 == null) {
			if (attrn != null) {
				String uri = attributes.getNamedItem(tags[1]).getNodeValue();
				parsed.setUri(uri);
			}
			source = node;
		}
		NodeList nl = source.getChildNodes();
		// Children without a local name, such as text, are skipped; the first tags[0] child
		// becomes content and ends the scan.
		for (int childIndex = 0; childIndex < nl.getLength(); childIndex++) {
			itname = nl.item(childIndex).getLocalName();
			if (a0 == null) {
				if (itname == null)
					continue;
				itname = nl.item(childIndex).getLocalName();
			}
			if (itname.equals(tags[0])) {
				Block2 sn = Block2.parse(nl.item(childIndex), idx);
				parsed.setContent(sn);
				if (a0 == null)
					return parsed;
			}
			if (a0 != null)
				return parsed;
		}
		// Reached when no child matches, leaving content null.
		return parsed;
	}

}
