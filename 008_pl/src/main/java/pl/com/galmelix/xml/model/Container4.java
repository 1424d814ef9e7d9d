/*
 * Maps one XML element to an object holding an optional body and footer, and writes it back as
 * bytes. fromNode checks the element's local name, stores the DOM node, then walks its children
 * and passes matching ones to BodyElement.parse or FooterElement.fromNode. serialize has an
 * XmlWriter emit a prefixed header, then the body and footer bytes, then the element tag. Both
 * methods call ControlFlags.current(), and a non-null result narrows what is read or written.
 * Element names come from lookupTable, which the static block fills once.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * xml container for {@link FooterElement} and {@link BodyElement}
 */
public class Container4 extends XmlBase {

	/**
	 * Stays null until a matching child is parsed or setBody is called, and serialize skips it
	 * while null.
	 */
	private BodyElement body;
	private FooterElement footer;



	public BodyElement getBody() {
		return body;
	}

	public void setBody(BodyElement body) {
		this.body = body;
	}

	public FooterElement getFooter() {
		return footer;
	}

	public void setFooter(FooterElement footer) {
		this.footer = footer;
	}



	/**
	 * Set from the first decoded table entry, so it has a value only after the static block
	 * finishes.
	 */
	public static final String ELEMENT_NAME;
	private final static String[] lookupTable;
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0014';
		int pos = -1;
		int key = 105;
		boolean lastPart = false;
		// Each pass skips the length char, takes that many chars, and XORs each one with key ^
		// mask, where mask cycles through seven values by index mod 7. The result goes into the
		// next table slot. When the first block is used up, the second block is read once with a
		// new key and chunk length.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 64; break;
				case 1: mask = 58; break;
				case 2: mask = 94; break;
				case 3: mask = 32; break;
				case 4: mask = 18; break;
				case 5: mask = 85; break;
				default: mask = 4; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the second packed block is decoded with another key
			packed = "";
			packedLength = "".length();
			chunkLength = '\f';
			pos = -1;
			key = 73;
			lastPart = true;
		}
		lookupTable = decoded;
		ELEMENT_NAME = lookupTable[0];
	}
	public static Container4 fromNode(Node node) throws Exception {
		int[] flags = ControlFlags.current();
		// A node with any other local name is rejected with an XmlException instead of being
		// parsed.
		if (node.getLocalName().equals(lookupTable[0])) {
			Container4 p = new Container4();
			p.setNode(node);
			NodeList y = node.getChildNodes();
			for (int i=0; i<y.getLength(); i++) {
				if (flags != null) {
					// with flags set, only the first child is examined
					if (y.item(i).getLocalName().equals(lookupTable[2])) {
						Node c = y.item(i);
						p.setFooter(FooterElement.fromNode(c));
					}
					break;
				}
				// Text and comment nodes have a null local name and are skipped, so equals is
				// never called on null here.
				if (y.item(i).getLocalName() != null) {
					// A repeated matching child overwrites the earlier value, because the setters
					// just replace the field.
					if (y.item(i).getLocalName().equals(lookupTable[2])) {
						Node c = y.item(i);
						p.setBody(BodyElement.parse(c));
					} else if (y.item(i).getLocalName().equals(lookupTable[3])) {
						Node c = y.item(i);
						p.setFooter(FooterElement.fromNode(c));
					}
				}
			}
			return p;
		} else {
			throw new XmlException(lookupTable[4]);
		}
	}

	public byte[] serialize(String encoding, String fileDirty) {
		int[] flags = ControlFlags.current();
		XmlWriter writer = new XmlWriter(encoding, fileDirty);
		writer.writePrefixed(lookupTable[1], dirty);
		// Output order follows these calls: body bytes, then footer bytes, then the element tag.
		if (flags == null && body != null) {
			writer.writeRawBytes(body.written());
		}
		if (footer != null) {
			writer.writeRawBytes(footer.serialize(encoding, fileDirty));
		}
		writer.writeOpenTag(ELEMENT_NAME);
		return writer.getOutput();
	}

}
