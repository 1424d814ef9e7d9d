/*
 * Maps an XML element that has a name attribute, a label and two child parts to a Java object, and
 * writes it back to bytes. parse checks the local name against TAG_NAME. When Flags.check() is
 * true, it then sets the name from the attribute and walks the direct children, passing recognised
 * ones to ItemGroup3.parse and CellList.parse. toBytes consults Flags.checkAlt() instead, so
 * parsing and writing can follow different flags. All names and the error text come from the TEXTS
 * table filled by the static initializer.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Page extends AbstractXmlNode  {

	public static final String TAG_NAME;

	private static final String[] TEXTS;

	private String label;
	private String name;
	private ItemGroup3 header;
	private CellList footer;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ItemGroup3 getHeader() {
		return header;
	}

	public void setHeader(ItemGroup3 header) {
		this.header = header;
	}

	public CellList getFooter() {
		return footer;
	}

	public void setFooter(CellList footer) {
		this.footer = footer;
	}

	/**
	 * Starts name as an empty string, so getName is not null when the attribute is absent or the
	 * flag is off.
	 */
	public Page() {
		this.name = "";
	}

	/**
	 * Parse this element
	 */
	public static Page parse(Node node) throws Exception {
		boolean checkValidity = Flags.check();

		// Any other local name ends in an XmlException carrying slot 6 of the table.
		if (node.getLocalName().equals(TAG_NAME)) {

			Page result = new Page();
			result.setNode(node);

			Node nameNode = node.getAttributes().getNamedItem(TEXTS[2]);
			// With the flag off, childNode stays the attribute node, and the loop below takes its
			// children from that node.
			Node childNode = nameNode;
			if (checkValidity) {
				if (nameNode != null)
					result.setName(nameNode.getNodeValue());
				childNode = node;
			}

			NodeList list = childNode.getChildNodes();
			for (int itemIndex = 0; itemIndex < list.getLength(); itemIndex++) {
				String itemTagName = list.item(itemIndex).getLocalName();

				// without the flag only the first child is examined
				if (!checkValidity) {
					// In this branch a child named by slot 0 supplies only the label, through its
					// node value, rather than the ItemGroup3 header it yields when the flag is on.
					if (itemTagName.equals(TEXTS[0]))
						result.setLabel(list.item(itemIndex).getNodeValue());
					break;
				}

				// Children with no local name, such as text nodes, are skipped.
				if (itemTagName == null)
					continue;

				// With the flag on, slot 0 gives the header, slot 4 the footer and slot 5 the
				// label; a repeated child replaces the earlier value.
				if (itemTagName.equals(TEXTS[0])) {
					ItemGroup3 header_value = ItemGroup3.parse(list.item(itemIndex));
					result.setHeader(header_value);
				}
				else if (list.item(itemIndex).getLocalName().equals(TEXTS[4])) {
					CellList footer_value = CellList.parse(list.item(itemIndex));
					result.setFooter(footer_value);
				}
				else if (list.item(itemIndex).getLocalName().equals(TEXTS[5])) {
					String label_value = list.item(itemIndex).getNodeValue();
					result.setLabel(label_value);
				}
			}
			return result;
		}
		else {
			throw new XmlException(TEXTS[6]);
		}
	}

	public byte[] toBytes(String namespace, String encoding) {
		// Uses checkAlt rather than the check that parse uses; the header is written only when
		// this returns false and a header is set.
		boolean checkValidity = Flags.checkAlt();

		XmlWriter result = new XmlWriter(namespace, encoding);
		// Output starts with slot 3 of the table and the inherited dirty field, before any header
		// bytes.
		result.writePrefixed(TEXTS[3], dirty);

		if (!checkValidity && header != null) {
			byte[] header_bytes = header.serialize(namespace, encoding);
			result.writeRawBytes(header_bytes);
		}

		// the footer is not written out

		result.writeOpenTag(TAG_NAME);
		return result.getOutput();
	}
	 static {
		// Fills the seven-slot TEXTS table at class load; TAG_NAME is read from slot 1 once the
		// loop finishes.
		String[] strings = new String[7];
		int count = 0;
		int key;
		String string = "";
		String chr;
		int i = string.length();
		int index = -1;
		char chrLen = '\b';
		label1:
		while (true) {
			index++;
			key = (int)126;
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
										chrLen = (char)11;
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
							key = (int)38;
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
							// Each character is XORed with the key and one of seven constants
							// picked by its position modulo 7.
							switch (m % 7) {
								default:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'_'));
									break;
								case 0:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'^'));
									break;
								case 1:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'\005'));
									break;
								case 2:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'z'));
									break;
								case 3:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'I'));
									break;
								case 4:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'\017'));
									break;
								case 5:
									s2[m2] = (char)(cs ^ (key2 ^ (int)'o'));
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

		TAG_NAME = TEXTS[1];
	}

}
