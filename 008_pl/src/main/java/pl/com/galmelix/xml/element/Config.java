/*
 * Reads a DOM element into a BaseNode by sorting child elements on their local name into a list of
 * UriElements, a DigestValue and a Group; serialize writes them back under TAGS[5]. All tag names
 * come from the TAGS table built in the static block.
 */
package pl.com.galmelix.xml.element;

import pl.com.galmelix.xml.elements.DigestValue;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class Config extends BaseNode {
	public byte[] serialize(final String prefix, final String space, final String encoding) {
		return serialize(prefix, TAGS[5], space, encoding);
	}

	public static Config parse(final Node node, final int level) throws XmlException {
		final Config retval = new Config();

		retval.setNode(node);
		boolean enabled = FeatureFlags.isEnabled();
		retval.setIndex(level);

		NodeList children = node.getChildNodes();

		ArrayList list = null;
		if (enabled) {
			// Children without a local name, such as text nodes, are skipped; a repeated
			// DigestValue or Group tag overwrites the earlier one, while UriElements accumulate in
			// document order.
			for (int i = 0; i < children.getLength(); i++) {
				String tag = children.item(i).getLocalName();
				if (tag == null) {
					continue;
				}
				tag = children.item(i).getLocalName();
				if (tag.equals(TAGS[4])) {
					UriElement element = UriElement.parse(children.item(i), level);
					if (list == null) {
						list = new ArrayList();
					}

					list.add(element);
				} else if (children.item(i).getLocalName().equals(TAGS[2])) {
					DigestValue element = DigestValue.parse(children.item(i));
					retval.setElement(element);
				} else if (children.item(i).getLocalName().equals(TAGS[0])) {
					Group element = Group.parse(children.item(i), level);
					retval.setGroup(element);
				}
			}
			// The list is stored only if at least one UriElement was found, so children otherwise
			// keeps its previous value.
			if (list != null) {
				retval.setChildren(list);
			}
		}
		// Checked after the loop and on the raw child count, so any child node, even whitespace
		// text, avoids the exception, whose message is TAGS[1].
		if (children.getLength() == 0) {
			throw new XmlException(TAGS[1]);
		}
		return retval;
	}

	public static final String TAG;
	private static final String[] TAGS;

	static {
		// decodes the string table: length-prefixed parts of two blobs, each XOR-ed with its own key
		String[] values = new String[6];
		int BUCKET = 0;
		String VALUE = "";
		int offset = ("").length();
		int PART_SIZE = 12;
		int key = 88;
		boolean secondBlob = false;
		int pos = -1;
		while (true) {
			pos++;
			String part = VALUE.substring(pos, pos + PART_SIZE);
			char[] array = part.toCharArray();
			int index = 0;
			do {
				array[index] = (char) (array[index] ^ (key ^ (index % 7 == 0 ? 98
						: index % 7 == 1 ? 11 : index % 7 == 2 ? 8 : index % 7 == 3 ? 5
								: index % 7 == 4 ? 61 : index % 7 == 5 ? 46 : 95)));
				index++;
			} while (index < array.length);
			// Strings are stored in decoding order, so TAGS indexes run through the first blob's
			// parts and then the second blob's.
			values[BUCKET++] = new String(array).intern();
			pos += PART_SIZE;
			// Only the first part of each blob uses the fixed length set before it; every later
			// length is read from the character right after the previous part.
			if (pos < offset) {
				PART_SIZE = VALUE.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			VALUE = ("");
			offset = VALUE.length();
			PART_SIZE = 12;
			key = 124;
			pos = -1;
		}
		TAGS = values;
		TAG = TAGS[3];
	}
}
