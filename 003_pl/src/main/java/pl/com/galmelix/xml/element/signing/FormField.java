/*
 * Holds the name and value attributes of one element and converts them to and from XML. encode
 * writes the tag at table entry 3 and its attributes on one line; parse copies the attributes from
 * a DOM node. The AbstractSigner.isEnabled flag decides whether value is read and written at all.
 * When the flag is off, only name is kept. In that case the presence test looks at the value
 * attribute or field, not at name.
 */
package pl.com.galmelix.xml.element.signing;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class FormField extends XmlNodeHolder {

	public static final String TAG;
	private String value = null;
	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public byte[] encode(String tabs, String newLine, String encoding) {

		// When the flag is off, value is never written, but its null test still decides whether
		// the entry-5 attribute carries name.
		final boolean d = AbstractSigner.isEnabled();

		XmlWriter writer = new XmlWriter(newLine, encoding);
		writer.writeIndented(tabs + STRINGS[3]);
		String attribute = value;
		if (d) {
			if (attribute != null) {
				writer.writeAttribute(STRINGS[0], value);
			}
			// Reassigning the test variable here makes the name attribute depend on name itself
			// whenever the flag is on.
			attribute = name;
		}
		// A null name written here would depend on XmlWriter, which is not shown, so it is not
		// relied on.
		if (attribute != null) {
			writer.writeAttribute(STRINGS[5], name);
		}
		writer.writeCloseLine();
		return writer.getOutput();
	}

	public static FormField parse(Node node, int version) throws XmlException {
		FormField formField = new FormField();

		formField.setNode(node);
		formField.setIndex(version);

		final boolean d = AbstractSigner.isEnabled();

		NamedNodeMap namedNodeMap = node.getAttributes();
		// The entry-1 attribute is looked up once, whatever the flag. When the flag is on it
		// becomes value; when off, its presence alone gates reading name.
		Node value = namedNodeMap.getNamedItem(STRINGS[1]);
		Node name;
		if (d) {
			if (value != null) {
				formField.setValue(namedNodeMap.getNamedItem(STRINGS[1]).getNodeValue());
			}
			name = namedNodeMap.getNamedItem(STRINGS[4]);
		} else {
			name = value;
		}
		if (name != null) {
			// The name is always taken from the entry-4 attribute, even when the gate came from
			// entry 1.
			formField.setName(namedNodeMap.getNamedItem(STRINGS[4]).getNodeValue());
		}

		return formField;
	}

	private static final String[] STRINGS;

	// decodes the string table from two encoded chunk sequences
	static {
		String[] strings = new String[6];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int block = 3;
		int offset = -1;
		int key = 88;
		boolean last = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + block).toCharArray();
			int j = 0;
			do {
				int mask;
				// The per-position mask repeats every 7 characters and is XORed with key. key is
				// 88 for the first sequence and 51 for the second.
				switch (j % 7) {
					case 0: {
						mask = 47;
						break;
					}
					case 1: {
						mask = 54;
						break;
					}
					case 2: {
						mask = 54;
						break;
					}
					case 3: {
						mask = 26;
						break;
					}
					case 4: {
						mask = 53;
						break;
					}
					case 5: {
						mask = 102;
						break;
					}
					default: {
						mask = 22;
						break;
					}
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();

			// The following character sets the next chunk length. Once the first sequence ends,
			// the second one starts with length 14, and the loop stops after it.
			if ((offset += block) < length) {
				block = encoded.charAt(offset);
				continue;
			}
			if (last) {
				break;
			}
			encoded = "";
			length = encoded.length();
			block = 14;
			offset = -1;
			key = 51;
			last = true;
		}
		STRINGS = strings;
		TAG = STRINGS[2];
	}
}
