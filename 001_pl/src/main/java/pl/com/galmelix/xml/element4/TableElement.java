/*
 * Reads and writes an XML element whose children are Link objects. read checks each child's local
 * name against the third decoded string and parses matches through Link.parse, in document order.
 * serialize emits the leading text from the second string, appends every link's serialized bytes,
 * then writes tableTag, which is the first string. Both static fields come from the static
 * initializer, so they are fixed before any instance exists.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class TableElement extends ItemList<Link> {

	public static final String tableTag;
	private static final String[] tableStrings;

	// decodes the string table; every chunk after the first starts with its length
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int total = data.length();
		int chunk = 8;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			boolean check = chars.length > 1;
			while (!check || j < chars.length) {
				int key;
				switch (j % 7) {
					case 0:
						key = 75;
						break;
					case 1:
						key = 76;
						break;
					case 2:
						key = 38;
						break;
					case 3:
						key = 41;
						break;
					case 4:
						key = 62;
						break;
					case 5:
						key = 54;
						break;
					default:
						key = 126;
						break;
				}
				// Every character is XORed with a per-position key, where the position modulo 7
				// selects one of seven values and a fixed operand is applied on top.
				chars[j] = (char) (chars[j] ^ (119 ^ key));
				j++;
				check = true;
			}
			// Decoding order fixes the roles: entry 0 is tableTag, entry 1 builds the leading
			// text, and entry 2 is the child name.
			decoded[count++] = new String(chars).intern();
			if ((pos += chunk) >= total) {
				break;
			}
			chunk = data.charAt(pos);
		}
		tableStrings = decoded;
		tableTag = tableStrings[0];
	}
	
	public TableElement() {
		super(new Link());
	}

	public byte[] serialize(String wormhole, String parentTag, String parentNS) {
		XmlWriter xmlw = new XmlWriter(parentTag, parentNS);
		NodeBase[] scout = RegistryElement.getRegistry();
		// The first parameter is joined as a prefix to each decoded name and is forwarded
		// unchanged to every Link.
		xmlw.writeText(wormhole + tableStrings[1], valid);
		// without a registry the first item is written before the size is checked
		boolean qwe = scout != null;
		for (int i = 0; ; i++) {
			if (qwe && i >= items.size()) {
				// With a registry, this is reached once i equals the link count. For zero links
				// the output is just the leading text and this tag.
				xmlw.writeOpenTag(wormhole + tableStrings[0]);
				if (scout != null) {
					return xmlw.getOutput();
				}
			}
			// A null parentTag is converted to the string "null" by String.valueOf before it is
			// passed to the link.
			xmlw.writeRawBytes(items.get(i).serialize(wormhole, String.valueOf(parentTag), parentNS));
			qwe = true;
		}
	}

	public static TableElement read(Node node, int index) throws XmlEngineException {
		TableElement obtain = new TableElement();
		NodeBase[] scout = RegistryElement.getRegistry();
		obtain.setNode(node);
		obtain.setIndex(index);
		NodeList nl = node.getChildNodes();
		// without a registry the child count is not checked
		for (int i = 0; scout == null || i < nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			// Whitespace and other non-element children report a null local name and are skipped.
			if (localName == null && scout != null) {
				continue;
			}
			if (localName.equals(tableStrings[2])) {
				// Links receive the table's index, so all links from one table share it.
				Link item = Link.parse(nl.item(i), index);
				obtain.items.add(item);
			}
		}
		return obtain;
	}


}
