/*
 * Reads one XML element into a Section2 and writes it back out. parse checks the element's local
 * name, keeps the element as its node, sets enabled from an attribute, and hands matching child
 * elements to ItemList.parse, Document2.parse and Section3.parse for header, body and footer.
 * serialize wraps the bytes from header.serialize and footer.serialize in the element named by
 * tag; the body is held but not written.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Section2 extends NodeHolder {
	
	/**
	 * Both are filled from the names table in the static block, so they hold values only after
	 * class initialisation; tag is the element name serialize writes.
	 */
	public static final String refTag;
	public static final String tag;
	
	private Node node2;
	
	@Override
	public Node getNode() {
		return node2;
	}
	
	@Override
	public void setNode(Node node) {
		node2 = node;
	}
	
	/**
	 * Stays false unless parse finds the attribute with a value of "true".
	 */
	private boolean enabled = false;
	private ItemList header;
	private Document2 body;
	private Section3 footer;
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}

	public ItemList getHeader() {
		return header;
	}

	public void setHeader(ItemList header) {
		this.header = header;
	}

	public Document2 getBody() {
		return body;
	}

	public void setBody(Document2 body) {
		this.body = body;
	}

	public Section3 getFooter() {
		return footer;
	}

	public void setFooter(Section3 footer) {
		this.footer = footer;
	}
	
	private static final String[] names;
	
	static {
		// the names are kept masked in two packed strings of length-prefixed chunks
		String[] decoded = new String[8];
		// Each packed string is read as chunks: the first chunk's length is given, and the char
		// after each chunk holds the next length. With a first length of 28, the chunk is 0..27,
		// the next length sits at 28 and the next chunk starts at 29.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u001c';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 41);
			pos += chunkLength;
			if (pos >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = '\t';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 61);
			pos += chunkLength;
			if (pos >= packedLength)
				break;
			chunkLength = packed.charAt(pos);
		}
		names = decoded;
		refTag = names[2];
		tag = names[6];
	}
	
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 74;
					break;
				default:
					mask = 15;
					break;
			}
			// Each char is XORed with key ^ mask, with mask cycling over seven values by position,
			// so running decode twice with the same key returns the input.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	public static Section2 parse(Node e) throws Exception {
		int[] flag = Guard.getFlags();
		if (!e.getLocalName().equals(names[5]))
			throw new XmlException(names[4]);
		
		Section2 s = new Section2();
		s.setNode(e);

		Node n = e.getAttributes().getNamedItem(names[7]);
		Node parent = n;
		if (flag != null) {
			if (n != null) {
				String str = n.getNodeValue();
				// Boolean(String) gives true only for "true" in any letter case, so "yes" or "1"
				// leave enabled false.
				s.setEnabled(new Boolean(str).booleanValue());
			}
			parent = e;
		}
		
		NodeList children = parent.getChildNodes();
		// Children are matched by local name; a repeated header, body or footer element replaces
		// the one set before it, and other elements are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			if (flag == null)
				return s;
			if (children.item(i).getLocalName() == null)
				continue;
			if (children.item(i).getLocalName().equals(names[0])) {
				ItemList itemList = ItemList.parse(children.item(i));
				s.setHeader(itemList);
				if (flag != null)
					continue;
			}
			boolean para = children.item(i).getLocalName().equals(names[3]);
			if (para) {
				
				Document2 d = Document2.parse(children.item(i));
				s.setBody(d);
				if (flag != null)
					continue;
			}
			if (para = children.item(i).getLocalName().equals(names[1])) {
				Section3 section2 = Section3.parse(children.item(i));
				s.setFooter(section2);
				if (flag != null)
					continue;
			}
			if (flag == null)
				break;
		}
		
		s.setNode(e);
		return s;
	}
	
	public byte[] serialize(String prefix, String ns) {
		XmlWriter xmlWriter = new XmlWriter(prefix, ns);
		int[] flag = Guard.getFlags();
		xmlWriter.writePrefixed(names[6], modified);
		
		if (flag != null && header != null) 
			xmlWriter.writeRawBytes(header.serialize(prefix, ns));
		
		// the body is not written
		if (body != null) {
		}
		
		if (footer != null)
			xmlWriter.writeRawBytes(footer.serialize(prefix, ns));
		
		xmlWriter.writeOpenTag(names[6]);
		return xmlWriter.getOutput();
	}
	
}
