/*
 * Parses a container element, which must be named names[6], into a ContainerElement2. The result
 * holds an optional TextList group and a map of Metadata keyed by locale. With ParserState flags,
 * every child is scanned. A names[3] child supplies the map from its names[2] grandchildren, and a
 * names[5] child supplies the group. Without flags, only the first child is looked at, and it can
 * only become the group. A static block decodes the element names from two packed blocks into one
 * array and exposes two of them as keyTag and valueTag.
 */
package pl.com.galmelix.xml.model2;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class ContainerElement2 extends NodeHolder {

	public static final String keyTag;
	public static final String valueTag;
	
	
	

	/**
	 * Stays null unless a matching child is parsed; items starts empty, never null, until setItems
	 * replaces it.
	 */
	private TextList group = null;
	private HashMap<String, Metadata> items = new HashMap<String, Metadata>();

	
	public HashMap<String, Metadata> getItems() {
		return items;
	}

	public void setItems(HashMap<String, Metadata> items) {
		this.items = items;
	}

	public TextList getGroup() {
		return group;
	}

	public void setGroup(TextList value) {
		group = value;
	}
	
	private static final String[] names;

	public static ContainerElement2 parse(Node node) throws Exception {
		int[] flags = ParserState.getFlags();
		Metadata metadata = null;
		if (node.getLocalName().equals(names[6])) {
			ContainerElement2 result = new ContainerElement2();
			result.setNode(node);

			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				String temp = children.item(i).getLocalName();
				// without flags only the first child is examined, and only as a group
				if (flags == null) {
					if (temp.equals(names[3])) {
						result.setGroup(TextList.parse(children.item(i)));
					}
					break;
				}
				// Text and comment nodes have no local name and are skipped.
				if (temp == null) {
					continue;
				}
				if (temp.equals(names[3])) {

					// Each names[3] child builds a fresh map and replaces items, so the last such
					// child wins.
					HashMap<String, Metadata> temp_2 = new HashMap<String, Metadata>();

					NodeList grandchildren = children.item(i).getChildNodes();
					for (int j = 0; j < grandchildren.getLength(); j++) {
						Node child = grandchildren.item(j);
						if (child.getLocalName() == null)
							continue;
						if (child.getLocalName().equals(names[2])) {
							metadata = Metadata.fromNode(child);
							// Entries are keyed by locale, so a later Metadata with the same
							// locale replaces the earlier one.
							temp_2.put(metadata.getLocale(), metadata);
						}
					}
					result.setItems(temp_2);
				}

				// Checked for every named child; with several names[5] children, the last one sets
				// the group.
				if ((temp = children.item(i).getLocalName()).equals(names[5])) {
					result.setGroup(TextList.parse(children.item(i)));
				}
			}
			return result;
		} else
			throw new XmlException(names[0]);
	}
	
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\'';
		int offset = -1;
		int seed = 33;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			// segments of at most one char are decoded before the bounds check
			boolean checkBounds = chars.length > 1;
			int pos = 0;
			while (!checkBounds || pos < chars.length) {
				int key;
				switch (pos % 7) {
				case 0:
					key = 71;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 124;
					break;
				case 4:
					key = 53;
					break;
				case 5:
					key = 100;
					break;
				default:
					key = 53;
					break;
				}
				// Each char is XORed with the block's seed combined with a key that repeats every
				// seven positions, for example 33 ^ 71 at position 0 of the first block.
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
				pos++;
				checkBounds = true;
			}
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			// The first block fills the leading entries of decoded. The second one continues at
			// the same count, so together they fill all seven names.
			if (lastPart) {
				break;
			}
			// the remaining strings come from a second packed block with another seed
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0011';
			offset = -1;
			seed = 11;
			lastPart = true;
		}
		names = decoded;
		keyTag = names[1];
		valueTag = names[4];
	}
	
}
