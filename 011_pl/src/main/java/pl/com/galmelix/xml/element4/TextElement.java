/*
 * Holds an element's text content and one attribute value, and turns them into bytes and back.
 * encrypt writes the start from NAMES[1], the value as attribute NAMES[0], an optional blank line
 * driven by the inherited dirty flag, then the escaped content and NAMES[3]. fromNode fills both
 * fields from a DOM node. Both methods read the static table from XmlNodeBase, and the content
 * parts are written or read only when it is present.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BaseCodec;

public class TextElement extends BaseCodec {

	private String value = null;
	private String content = null;
	private static final String[] NAMES;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The first argument is the content and the second the value, the reverse of the field order
	 * above.
	 */
	public TextElement(String content, String value) {
		this.content = content;
		this.value = value;
	}

	public TextElement() {
	}

	@Override
	public byte[] encrypt(String tab, String newLine) {
		XmlWriter buffer = new XmlWriter(tab, newLine);
		final String[] NAMES = TextElement.NAMES;
		buffer.writeIndented(NAMES[1]);
		int[] flags = XmlNodeBase.getTable();
		buffer.writeAttribute(NAMES[0], value);
		buffer.writeBlankLine(dirty);
		if (flags != null) {
			if (content != null)
				buffer.writeEscaped(content);
			buffer.writeOpenTag(NAMES[3]);
		}
		return buffer.getOutput();
	}

	/**
	 * The value is copied from attribute NAMES[0] only when attribute NAMES[2] exists. The content
	 * comes from the first child's node value through XmlSerializer.passThrough, and it becomes
	 * the empty string when there is no first child or no table.
	 */
	public static TextElement fromNode(final Node node) throws XmlException {
		int[] flags = XmlNodeBase.getTable();
		TextElement element = new TextElement();
		element.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node n = attributes.getNamedItem(NAMES[2]);
		if (flags != null) {
			if (n != null)
				element.setValue(attributes.getNamedItem(NAMES[0]).getNodeValue());
			n = node;
		}
		NodeList nodes = n.getChildNodes();
		Node el = nodes.item(0);
		if ((flags != null)
			&& (el != null))
			element.setContent(XmlSerializer.passThrough(el.getNodeValue()));
		else
			element.setContent("");
		// An element with no children first gets empty content and then fails here, so empty
		// content never reaches the caller.
		if (nodes.getLength() == 0)
			throw new XmlException(NAMES[4]);
		return element;
	}

	static {
		// decodes the element and attribute names, stored as length-prefixed chunks in two encoded strings
		final String[] strings = new String[5];
		int number = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int count = 16;
		int tempNum = 125;
		boolean lastPart = false;
		int offest = -1;
		while (true) {
			offest++;
			char[] symbols = encoded.substring(offest, offest + count).toCharArray();
			int i = 0;
			do {
				switch (i % 7) {
					case 0:
						symbols[i] ^= tempNum ^ 28;
						break;
					case 1:
						symbols[i] ^= tempNum ^ 44;
						break;
					case 2:
						symbols[i] ^= tempNum ^ 87;
						break;
					case 3:
						symbols[i] ^= tempNum ^ 99;
						break;
					case 4:
						symbols[i] ^= tempNum ^ 65;
						break;
					case 5:
						symbols[i] ^= tempNum ^ 118;
						break;
					default:
						symbols[i] ^= tempNum ^ 78;
						break;
				}
			} while (++i < symbols.length);
			strings[number++] = new String(symbols).intern();
			// Each later chunk length is read from the char just past the previous chunk; the next
			// loop pass skips that char.
			if ((offest += count) < encodedLength) {
				count = encoded.charAt(offest);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = encoded.length();
			count = 12;
			tempNum = 48;
			lastPart = true;
			offest = -1;
		}
		NAMES = strings;
	}
}
