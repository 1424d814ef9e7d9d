/*
 * Holds an envelope that pairs a signer or encrypter part, inherited from AbstractEnvelope, with a
 * TextElement2 element, and maps it to and from DOM. parse fills the three parts from the node's
 * child elements. serialize writes them back with an XmlWriter and ends with ELEMENT_NAME. Both
 * methods branch on whether ParseFlags.get() returns null. All tag names come from NAMES, which
 * the static block builds at class load.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class ElementGroup extends AbstractEnvelope {

	private TextElement2 element = null;

	public byte[] serialize(String indent, String newLine) {
		// With ParseFlags.get() null, the prefix and encrypter are skipped and the signer is
		// written.
		final boolean notParsing = ParseFlags.get() != null;
		XmlWriter w = new XmlWriter(indent, newLine);
		// Breaking out of writeBody skips the signer but still writes the element and the final
		// tag.
		writeBody: {
			if (notParsing) {
				w.writePrefixed(NAMES[5], valid);
				// encrypted content replaces the signed content
				if (encrypter != null) {
					w.writeRawBytes(encrypter.serialize(indent + "", newLine));
					if (notParsing) {
						break writeBody;
					}
					XmlNodeBase.setContext("");
				}
			}
			w.writeRawBytes(signer.transform(indent + "", newLine));
		}
		// The element is written on every path, so it must be set before serializing.
		w.writeRawBytes(element.encode(indent + "", newLine));
		w.writeOpenTag(NAMES[0]);
		return w.getOutput();
	}

	public static ElementGroup parse(Node node) throws XmlException {
		ElementGroup ret = new ElementGroup();
		// When ParseFlags.get() is null, the loop breaks at once and no children are read.
		final boolean parsing = ParseFlags.get() == null;
		ret.setNode(node);
		NodeList elems = node.getChildNodes();
		for (int i = 0; i < elems.getLength(); i++) {
			if (parsing)
				break;
			if (elems.item(i).getLocalName() == null)
				continue;
			// The loop does not stop at a match, unlike BlockElement, so a later child with the
			// same name replaces an earlier one; unmatched element children are ignored.
			if (NAMES[4].equals(elems.item(i).getLocalName()))
				ret.setSigner(FileLocation.fromNode(elems.item(i)));
			else if (NAMES[3].equals(elems.item(i).getLocalName()))
				ret.setEncrypter(BinaryData.fromNode(elems.item(i)));
			else if (NAMES[2].equals(elems.item(i).getLocalName()))
				ret.setElement(TextElement2.parse(elems.item(i)));
		}
		// Only an empty child list raises XmlException; parts with no matching child stay null.
		if (elems.getLength() == 0)
			throw new XmlException(NAMES[1]);
		return ret;
	}

	/**
	 * Holds the same value as NAMES[0], the tag that serialize writes last.
	 */
	public static final String ELEMENT_NAME;

	public TextElement2 getElement() {
		return element;
	}

	public void setElement(TextElement2 element) {
		this.element = element;
	}

	private static final String[] NAMES;

	// names are stored masked in two blocks of chunks; every chunk after the first is prefixed by its length
	static {
		// Six names are read: the first block starts with a 17-char chunk masked with 33, the
		// second with a 3-char chunk masked with 18.
		String[] names = new String[6];
		int count = 0;
		String data = "";
		int chunkLength = 17;
		int mask = 33;
		boolean lastBlock = false;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				// Each char is XORed with mask ^ key, and the key cycles with index % 7. Index 0
				// uses key 36, so with mask 33 the XOR value is 5.
				switch (index % 7) {
				case 0:
					key = 36;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 50;
					break;
				case 4:
					key = 3;
					break;
				case 5:
					key = 48;
					break;
				default:
					key = 47;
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
				chunkLength = 3;
				mask = 18;
				pos = 0;
				lastBlock = true;
			}
		}
		NAMES = names;
		ELEMENT_NAME = NAMES[0];
	}

}
