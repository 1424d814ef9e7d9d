/*
 * Holds one XML element with a text attribute and character content; the content field comes from
 * BaseElement. serialize writes the tag and the attribute and, when Pair.isNotParsing() holds, the
 * escaped content and a final tag. parse reads the attribute and the first child's value back from
 * a DOM node. Tag and attribute names come from NAMES, which the static block builds at class
 * load.
 */
package pl.com.galmelix.xml.element3;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.BaseElement;

public class TextElement extends BaseElement {

	private String text = null;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Stores both values as given; content is escaped only when serialize writes it.
	 */
	public TextElement(String content, String text) {
		this.content = content;
		this.text = text;
	}

	public TextElement() {
	}

	@Override
	public byte[] serialize(final String indent, final String newLine) {
		// When this is false, the output stops after the blank line, with neither content nor the
		// NAMES[3] tag.
		final boolean notParsing = Pair.isNotParsing();
		XmlWriter w = new XmlWriter(indent, newLine);
		w.writeIndented(NAMES[4]);
		w.writeAttribute(NAMES[2], text);
		w.writeBlankLine(valid);
		if (notParsing) {
			if (content != null)
				w.writeEscaped(content);
			w.writeOpenTag(NAMES[3]);
		}
		return w.getOutput();
	}

	public static TextElement parse(Node node) throws XmlException {
		TextElement ret = new TextElement();
		// When Pair.isParsing() holds, text stays null and children are read from the NAMES[0]
		// attribute node instead of the element.
		final boolean parsing = Pair.isParsing();
		ret.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node txt = attributes.getNamedItem(NAMES[0]);

		// Presence is tested with NAMES[0], but the value is read from NAMES[2], the name
		// serialize writes the text under.
		if (!parsing && txt != null)
			ret.setText(attributes.getNamedItem(NAMES[2]).getNodeValue());

		NodeList nodes = (parsing ? txt : node).getChildNodes();
		// Only the first child is used, and its value passes through DomSerializer.identity.
		// Content falls back to the empty string when there is no child or Pair.isParsing() holds.
		Node cnt = nodes.item(0);
		if (!parsing && cnt != null)
			ret.setContent(DomSerializer.identity(cnt.getNodeValue()));
		else
			ret.setContent("");
		// Content is already set at this point, but an empty child list still fails the parse.
		if (nodes.getLength() == 0)
			throw new XmlException(NAMES[1]);
		return ret;
	}

	private static final String[] NAMES;

	// names are stored masked in two blocks of chunks; every chunk after the first is prefixed by its length
	static {
		// Five names are read: the first block starts with a 16-char chunk masked with 28, the
		// second with a 12-char chunk masked with 48.
		String[] names = new String[5];
		int count = 0;
		String data = "";
		int chunkLength = 16;
		int mask = 28;
		boolean lastBlock = false;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				// Each char is XORed with mask ^ key, and the key cycles every seven chars. For
				// example, index 7 wraps to key 33, giving 28 ^ 33 = 61.
				switch (index % 7) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 45;
					break;
				case 4:
					key = 64;
					break;
				case 5:
					key = 105;
					break;
				default:
					key = 119;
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
				chunkLength = 12;
				mask = 48;
				pos = 0;
				lastBlock = true;
			}
		}
		NAMES = names;
	}
}
