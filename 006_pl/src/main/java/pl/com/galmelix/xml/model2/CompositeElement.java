package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signature3.Entry;
import pl.com.galmelix.xml.signature3.Footer2;
import pl.com.galmelix.xml.signature3.Footnote;
import pl.com.galmelix.xml.signature3.Header2;

public class CompositeElement extends XmlNodeBase {
	public static final String endTag;
	public static final String startTag;

	private Entry header = null;
	private Footer2 footer = null;
	private Header2 body = null;
	private Footnote footnote = null;
	private Node node3 = null;

	private static final String strings[];

	// decodes the string table from two blocks of length-prefixed entries
	static {
		String strings_encrypted[] = new String[10];
		byte strings_encryption_index = (byte) 0;
		String strings_block = "";
		int strings_block_size = strings_block.length();
		int strings_block_index = -1;
		char strings_block_offset = '3';
		char strings_magic_key = (char) 75;
		boolean found_by_label = false;
		while (true) {
			strings_block_index++;
			char v[] = strings_block.substring(strings_block_index,
					strings_block_index + strings_block_offset).toCharArray();
			int xx = 0;
			// the first character is always decoded
			do {
				v[xx] = (char) (v[xx] ^ (strings_magic_key ^ switch (xx % 7) {
				case 0:
					yield 96;
				case 1:
					yield 122;
				case 2:
					yield 108;
				case 3:
					yield 53;
				case 4:
					yield 83;
				case 5:
					yield 60;
				default:
					yield 123;
				}));
				xx++;
			} while (xx < v.length);
			String s = new String(v).intern();
			strings_encrypted[strings_encryption_index++] = s;
			if ((strings_block_index += strings_block_offset) < strings_block_size) {
				strings_block_offset = strings_block.charAt(strings_block_index);
			} else if (!found_by_label) {
				found_by_label = true;
				strings_block = "";
				strings_block_size = strings_block.length();
				strings_block_offset = '\u0005';
				strings_block_index = -1;
				strings_magic_key = (char) 60;
			} else {
				break;
			}
		}
		strings = strings_encrypted;
		startTag = strings[2];
		endTag = strings[9];
	}

	public Entry getHeader() {
		return header;
	}

	public void setHeader(Entry header) {
		this.header = header;
	}

	public Footer2 getFooter() {
		return footer;
	}

	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	public Header2 getBody() {
		return body;
	}

	public void setBody(Header2 body) {
		this.body = body;
	}

	public Footnote getFootnote() {
		return footnote;
	}

	public void setFootnote(Footnote footnote) {
		this.footnote = footnote;
	}

	public Node getNode2() {
		return node3;
	}

	public void setNode2(Node node) {
		this.node3 = node;
	}

	public static CompositeElement parse(Node node) throws Exception {
		XmlNodeBase[] guard = XmlNodeBase.getRegistry();
		{
			if (node.getLocalName().equals(strings[7])) {
				CompositeElement result = new CompositeElement();
				NodeList nodes = node.getChildNodes();
				for (int x = 0; x < nodes.getLength(); x++) {
					Node n = nodes.item(x);
					// without the node table no children are read
					if (guard == null)
						break;
					if (n.getLocalName() != null
							&& n.getLocalName().equals(strings[5])) {
						NodeList children = n.getChildNodes();
						for (int y = 0; y < children.getLength(); y++) {
							Node child = children.item(y);
							if (child.getLocalName() == null)
								continue;
							if (child.getLocalName().equals(strings[6])) {
								Entry h = Entry.parse(child);
								result.setHeader(h);
							} else if (child.getLocalName().equals(strings[1])) {
								Footer2 h = Footer2.parse(child);
								result.setFooter(h);
							} else if (child.getLocalName().equals(strings[3])) {
								Footnote footnote = Footnote.parse(child);
								result.setFootnote(footnote);
							} else if (child.getLocalName()
									.equals(strings[4])) {
								Header2 b = Header2.parse(child);
								result.setBody(b);
							} else if (child.getLocalName().equals(strings[8]))
								result.setNode2(child);
						}
					}
				}
				return result;
			} else
				throw new XmlException(strings[0]);
		}
	}
}
