/*
 * Holds one XML block with a FileLocation value and a TextElement attribute, and maps it to and
 * from DOM. parse fills the object from the first matching child element, and serialize writes it
 * back through an XmlWriter. Both methods branch on whether ParseFlags.get() returns null. Every
 * element name comes from NAMES, which the static block builds when the class loads, so TAG_NAME
 * is set before any method runs.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.FileLocation;

public class BlockElement extends XmlNodeBase {

	/**
	 * Assigned from NAMES[1] at the end of the static block; serialize writes it after the content
	 * on every path.
	 */
	public static final String TAG_NAME;
	private TextElement attribute = null;
	private FileLocation value = null;

	public TextElement getAttribute() {
		return attribute;
	}

	public void setAttribute(TextElement attribute) {
		this.attribute = attribute;
	}

	public FileLocation getValue() {
		return value;
	}

	public void setValue(FileLocation value) {
		this.value = value;
	}

	public byte[] serialize(String indent, String newLine) {
		// When ParseFlags.get() is null, the prefix and attribute are skipped and only value is
		// written, so value must be set for that case.
		final boolean parsing = ParseFlags.get() == null;
		XmlWriter w = new XmlWriter(indent, newLine);
		if (!parsing) {
			w.writePrefixed(NAMES[3], super.valid);
			// the attribute, when present, is written instead of the value
			if (attribute != null) {
				w.writeRawBytes(attribute.serialize(indent + "", newLine));
				if (!parsing) {
					w.writeOpenTag(TAG_NAME);
					return w.getOutput();
				}
			}
		}
		w.writeRawBytes(value.transform(indent + "", newLine));
		w.writeOpenTag(TAG_NAME);
		return w.getOutput();
	}

	public static BlockElement parse(Node node) throws XmlException {
		// Children are read only when ParseFlags.get() is non-null; otherwise the loop breaks at
		// once and the result has only its node set.
		final boolean noParsing = ParseFlags.get() != null;
		BlockElement ret = new BlockElement();
		ret.setNode(node);
		NodeList elems = node.getChildNodes();
		for (int i = 0; i < elems.getLength(); i++) {
			if (!noParsing)
				break;
			// Children without a local name, such as text nodes, are skipped.
			if (elems.item(i).getLocalName() == null)
				continue;
			// only the first matching child is taken
			if (NAMES[2].equals(elems.item(i).getLocalName())) {
				ret.setValue(FileLocation.fromNode(elems.item(i)));
				break;
			} else if (NAMES[4].equals(elems.item(i).getLocalName())) {
				ret.setAttribute(TextElement.parse(elems.item(i)));
				break;
			}
		}
		// Only a node with no children at all fails; a node whose children match neither name
		// returns an object with both fields null.
		if (elems.getLength() == 0)
			throw new XmlException(NAMES[0]);
		return ret;
	}

	private static final String[] NAMES;

	// names are stored masked in two blocks of chunks; every chunk after the first is prefixed by its length
	static {
		// The first block starts with a 46-char chunk masked with 119, the second with a 17-char
		// chunk masked with 72; names fill the array in the order they are read.
		String[] names = new String[5];
		int count = 0;
		String data = "";
		int chunkLength = 46;
		int mask = 119;
		boolean lastBlock = false;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				// Each char is XORed with mask ^ key, and the key repeats every seven positions.
				// At index 8 the key is 31 (8 % 7 = 1), so with mask 119 the char is XORed with
				// 104.
				switch (index % 7) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 52;
					break;
				case 4:
					key = 54;
					break;
				case 5:
					key = 4;
					break;
				default:
					key = 84;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ key));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < data.length()) {
				chunkLength = data.charAt(pos);
				pos++;
			} else if (lastBlock) {
				break;
			} else {
				data = "";
				chunkLength = 17;
				mask = 72;
				pos = 0;
				lastBlock = true;
			}
		}
		NAMES = names;
		TAG_NAME = NAMES[1];
	}
}
