/*
 * Maps one XML element to a Java object that holds an enabled flag and three child parts, and
 * writes it back to bytes. parse checks the element's local name and reads one attribute. When
 * Flags.check() is true, it also walks the direct children and hands each recognised one to the
 * matching child type's parse method. toBytes writes a prefixed piece carrying the inherited dirty
 * value, then header bytes (only under the same flag), then footer bytes from each part's
 * serialize, then the tag. Every tag name, attribute name and error text comes from the TEXTS
 * table, which the static initializer fills at class load.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document4 extends AbstractXmlNode {

	public static final String TAG_NAME;

	public static final String TAG_TEXT;

	private static final String[] TEXTS;

	/**
	 * Stays false, as the constructor sets it, unless parse finds the attribute while the flag is
	 * on.
	 */
	private boolean enabled;
	private StringList2 header;
	private Record3 body;
	private ItemList3 footer;
	/**
	 * DOM node this object was parsed from, returned by the getNode and setNode overrides; parse
	 * assigns it both before and after reading the children.
	 */
	private Node node2;

	@Override
	public Node getNode() { return node2; }
	@Override
	public void setNode(Node node2) { this.node2 = node2; }

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public StringList2 getHeader() {
		return header;
	}

	public void setHeader(StringList2 header) {
		this.header = header;
	}

	public Record3 getBody() {
		return body;
	}

	public void setBody(Record3 body) {
		this.body = body;
	}

	public ItemList3 getFooter() {
		return footer;
	}

	public void setFooter(ItemList3 footer) {
		this.footer = footer;
	}

	public Document4() {
		this.enabled = false;
	}

	/**
	 * Parse this element
	 */
	public static Document4 parse(Node node) throws Exception {
		boolean checkValidity = Flags.check();

		// Only an element whose local name equals TAG_NAME is read; any other name raises an
		// XmlException whose text is slot 5 of the table.
		if (node.getLocalName().equals(TAG_NAME)) {

			Document4 result = new Document4();
			result.setNode(node);

			Node enabledNode = node.getAttributes().getNamedItem(TEXTS[3]);
			Node childNode = enabledNode;
			if (checkValidity) {
				if (enabledNode != null) {
					String enabled_str = enabledNode.getNodeValue();
					// new Boolean(String) yields true only for "true" in any letter case, so
					// "TRUE" gives true while "yes", "1" or an empty value give false.
					boolean enabled_value = new Boolean(enabled_str).booleanValue();
					result.setEnabled(enabled_value);
				}
				// With the flag on, the children are read from the element itself; with it off,
				// childNode stays the attribute node.
				childNode = node;
			}

			NodeList list = childNode.getChildNodes();
			for (int itemIndex = 0; itemIndex < list.getLength(); itemIndex++) {
				// without the flag the children are not read
				if (!checkValidity)
					return result;

				String itemTagName = list.item(itemIndex).getLocalName();
				// Text, comment and similar nodes have no local name and are skipped.
				if (itemTagName == null)
					continue;

				// Slot 2 selects the header, slot 1 the body and slot 6 the footer; a repeated
				// child overwrites the value parsed from an earlier one, so the last one wins.
				if (itemTagName.equals(TEXTS[2])) {
					StringList2 header_value = StringList2.parse(list.item(itemIndex));
					result.setHeader(header_value);
				}
				else if (list.item(itemIndex).getLocalName().equals(TEXTS[1])) {
					Record3 body_value = Record3.parse(list.item(itemIndex));
					result.setBody(body_value);
				}
				else if (list.item(itemIndex).getLocalName().equals(TEXTS[6])) {
					ItemList3 footer_value = ItemList3.parse(list.item(itemIndex));
					result.setFooter(footer_value);
				}
			}
			result.setNode(node);
			return result;
		}
		else {
			throw new XmlException(TEXTS[5]);
		}
	}

	public byte[] toBytes(String namespace, String encoding) {

		XmlWriter result = new XmlWriter(namespace, encoding);
		// Reads the same flag as parse; when it is false the header is left out of the output even
		// if one is set.
		boolean checkValidity = Flags.check();
		// Output starts with slot 0 of the table and the inherited dirty field, ahead of any child
		// bytes.
		result.writePrefixed(TEXTS[0], dirty);

		if (checkValidity && header != null) {
			byte[] header_bytes = header.serialize(namespace, encoding);
			result.writeRawBytes(header_bytes);
		}

		// the body is not written out

		if (footer != null) {
			// The footer is written whenever it is set, regardless of the flag, and always after
			// the header bytes.
			byte[] footer_bytes = footer.serialize(namespace, encoding);
			result.writeRawBytes(footer_bytes);
		}

		// The tag is written last, so any child bytes come before it in the returned array.
		result.writeOpenTag(TAG_NAME);
		return result.getOutput();
	}
	 static {
		// Fills the eight-slot TEXTS table once at class load; parse and toBytes read their names
		// and messages from its slots, so TAG_NAME and TAG_TEXT can be assigned only after this
		// loop ends.
		String[] strings = new String[8];
		int count = 0;
		int key;
		String string = "";
		String chr;
		int i = string.length();
		int index = -1;
		char chrLen = '\t';
		label1:
		while (true) {
			index++;
			key = (int)32;
			chr = string.substring(index, index + chrLen);
			int j = -1;
			while (true) {
				String string2 = chr;
				char s[] = string2.toCharArray();
				int chrsLen = s.length;
				int m = 0;
				boolean wHead = (chrsLen > 1);
				while (true) {
					if (wHead) {
						if (chrsLen <= m) {
							String s2 = new String(s);
							s2 = s2.intern();
							switch (j) {
								default:
									strings[count++] = s2;
									index += chrLen;
									if (index >= i) {
										string = "";
										i = string.length();
										index = -1;
										chrLen = (char)14;
										break;
									}
									chrLen = string.charAt(index);
									continue label1;
								case 0:
									strings[count++] = s2;
									index += chrLen;
									if (index >= i) {
										break label1;
									}
									chrLen = string.charAt(index);
									break;
							}
							key = (int)11;
							index++;
							chr = string.substring(index, index + chrLen);
							j = 0;
							break;
						}
						wHead = false;
					} else {
						int key2 = key;
						char s2[] = s;
						for (int m2 = m;;) {
							char cs = s2[m2];
							// Each character is XORed with the current key combined with one of
							// seven constants chosen by its position modulo 7; remainder 6 falls
							// to the default branch.
							switch (m % 7) {
								default:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'u'));
									break;
								case 0:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'w'));
									break;
								case 1:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'5'));
									break;
								case 2:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'\007'));
									break;
								case 3:
									s2[m2] = (char)(cs ^ (key2 ^ (int)')'));
									break;
								case 4:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'d'));
									break;
								case 5:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'\023'));
									break;
							}
							m++;
							if (key == 0) {
								key2 = key;
								s2 = s;
								m2 = key;
							} else {
								wHead = true;
								break;
							}
						}
					}
				}
			}
		}

		TEXTS = strings;

		// TAG_NAME is slot 7 and TAG_TEXT slot 4 of the table built above.
		TAG_NAME = TEXTS[7];
		TAG_TEXT = TEXTS[4];
	}

}
