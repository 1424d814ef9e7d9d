/*
 * Maps one XML element to a list of Response items and back. read walks the child nodes of a DOM
 * node, passes each child whose local name equals the third decoded string to Response.parse, and
 * collects the results. serialize writes a leading text part, then each item's own serialized
 * bytes in list order, then the tag held in groupTag, and returns the writer's output. The static
 * initializer sets both static fields once, before read or the constructor can run.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.ItemList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class GroupElement extends ItemList<Response> {

	public static final String groupTag;
	private static final String[] groupStrings;

	// decodes the string table; every chunk after the first starts with its length
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int total = data.length();
		int chunk = 7;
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
						key = 108;
						break;
					case 1:
						key = 54;
						break;
					case 2:
						key = 106;
						break;
					case 3:
						key = 55;
						break;
					case 4:
						key = 34;
						break;
					case 5:
						key = 41;
						break;
					default:
						key = 111;
						break;
				}
				// Each character is XORed with a key chosen by its position modulo 7, so the keys
				// repeat every seven characters. The fixed left operand is combined into every
				// key.
				chars[j] = (char) (chars[j] ^ (108 ^ key));
				j++;
				check = true;
			}
			// Decoded strings are stored in the order they are read: index 0 is the leading text
			// name, index 1 is the group tag, and index 2 is the child element name that read
			// accepts.
			decoded[count++] = new String(chars).intern();
			if ((pos += chunk) >= total) {
				break;
			}
			chunk = data.charAt(pos);
		}
		groupStrings = decoded;
		// The public tag is the same string that serialize writes after the items.
		groupTag = groupStrings[1];
	}
	
	public GroupElement() {
		super(new Response());
	}
	
	public byte[] serialize(String charset, String parentTag, String wseNamespace) {
		NodeBase[] galaxy = RegistryElement.getRegistry();
		XmlWriter xmlw = new XmlWriter(parentTag, wseNamespace);
		// Here charset is only joined in front of the decoded name. The same prefix is then passed
		// to every item, and valid comes from ItemList.
		xmlw.writeText(charset + groupStrings[0], valid);
		// without a registry the first item is written before the size is checked
		boolean qwe = galaxy != null;
		for (int i = 0; ; i++) {
			if (qwe && i >= items.size()) {
				// With a registry, the trailing tag is written and the output returned once i
				// reaches the item count. For an empty list that happens at i = 0, so the output
				// holds only the leading text and this tag.
				xmlw.writeOpenTag(charset + groupStrings[1]);
				if (galaxy != null) {
					return xmlw.getOutput();
				}
			}
			// String.valueOf turns a null parentTag into the text "null" before it reaches the
			// item.
			xmlw.writeRawBytes(items.get(i).serialize(charset, String.valueOf(parentTag), wseNamespace));
			qwe = true;
		}
	}
	
	public static GroupElement read(Node node, int index) throws XmlEngineException {
		NodeBase[] registry = RegistryElement.getRegistry();
		GroupElement obtain = new GroupElement();
		obtain.setNode(node);
		obtain.setIndex(index);
		NodeList nl = node.getChildNodes();
		// without a registry the child count is not checked
		for (int i = 0; registry == null || i < nl.getLength(); i++) {
			String localName = nl.item(i).getLocalName();
			// DOM text and comment nodes have a null local name, so whitespace between elements is
			// skipped here.
			if (localName == null && registry != null) {
				continue;
			}
			if (localName.equals(groupStrings[2])) {
				// Every matched child gets the group's own index, not its position among the
				// siblings.
				Response item = Response.parse(nl.item(i), index);
				obtain.items.add(item);
			}
		}
		return obtain;
	}
	
}
