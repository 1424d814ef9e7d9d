/*
 * Models an envelope element with an optional title, header and footer plus a list of
 * NamedDataElement items, and converts it to and from XML. parse sends each named child to the
 * matching type's fromNode based on its local name. toBytes writes a prefixed start element, then
 * the title, header, footer and items in that order, then a closing tag. Names come from a static
 * table decoded at class load. Both directions depend on Config.isEnabled(): when it is true,
 * parse reads no children, and toBytes skips the title, header and footer and returns after the
 * first item.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope5 extends XmlNodeBase {

	public static final String DEFAULT_CONTENT;

	private ValueElement header;
	private StringElement footer;
	private BodyBlock title;

	/**
	 * setItems replaces this reference instead of copying, so a later addItem appends to the list
	 * the caller passed in.
	 */
	private List<NamedDataElement> items = new ArrayList<>();

	private static final String[] LOOKUP_NAMES;

	// The names are stored in two packed strings; each part is preceded by its
	// length and masked with a per-string seed.
	static {
		String[] names = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		int partLength = 15;
		int position = -1;
		// The second packed string starts with part length 3 and seed 17, and fills the seventh
		// slot of names.
		int seed = 120;
		boolean secondPart = false;
		while (true) {
			position++;
			String part = packed.substring(position, position + partLength);
			names[count++] = decode(part, seed);
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = 3;
			position = -1;
			seed = 17;
			secondPart = true;
		}
		LOOKUP_NAMES = names;
		DEFAULT_CONTENT = LOOKUP_NAMES[6];
	}

	/**
	 * Each character is XORed with seed XOR a mask chosen by index mod 7. For example, seed 120 at
	 * index 3 picks mask 36, giving key 120 ^ 36 = 92.
	 */
	private static String decode(String part, int seed) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 124;
				break;
			case 1:
				mask = 43;
				break;
			case 2:
				mask = 42;
				break;
			case 3:
				mask = 36;
				break;
			case 4:
				mask = 10;
				break;
			case 5:
				mask = 20;
				break;
			default:
				mask = 58;
				break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public BodyBlock getTitle() {
		return title;
	}

	public void setTitle(BodyBlock title) {
		this.title = title;
	}

	public ValueElement getHeader() {
		return header;
	}

	public StringElement getFooter() {
		return footer;
	}

	public void setHeader(ValueElement header) {
		this.header = header;
	}

	public void setFooter(StringElement footer) {
		this.footer = footer;
	}

	public void addItem(NamedDataElement item) {
		this.items.add(item);
	}

	public List<NamedDataElement> getItems() {
		return items;
	}
	
	public void setItems(List<NamedDataElement> items) {
		this.items = items;
	}
	
	public byte[] toBytes(String prefix, String ns) {
		XmlWriter writer = new XmlWriter(prefix, ns);

		String envElem = LOOKUP_NAMES[5];
		writer.writePrefixed(envElem, this.valid);
		boolean enabled = Config.isEnabled();
		if (!enabled) {
			if (title != null)
				writer.writeRawBytes(title.serialize(prefix + "", ns));
		}
		if (!enabled) {
			if (header != null)
				writer.writeRawBytes(header.encode(prefix + "", ns));
		}
		if (!enabled) {
			if (footer != null)
				writer.writeRawBytes(footer.encode(prefix + "", ns));
		}
		// When the flag is false and there are no items, the method writes the closing element and
		// returns here, so the loop below only runs with items present or with the flag true.
		if (!enabled) {
			if (items == null || items.isEmpty()) {
				String arrElem = LOOKUP_NAMES[6];
				writer.writeOpenTag(arrElem);
				return writer.getOutput();
			}
		}

		for (NamedDataElement item : items) {
			writer.writeRawBytes(item.serialize(prefix, ns));
			// With the flag true, the output ends after the first item and has no closing tag; an
			// empty list falls through to the closing tag.
			if (enabled) {
				return writer.getOutput();
			}
		}

		String arrElem = LOOKUP_NAMES[6];
		writer.writeOpenTag(arrElem);
		return writer.getOutput();
	}

	public static Envelope5 parse(Node envNode) throws XmlException {
		Envelope5 env5 = new Envelope5();
		env5.setNode(envNode);
		boolean enabled = Config.isEnabled();

		NodeList children = envNode.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			// With the flag true, no child is read, and the result carries only the node unless
			// the node has no children and the error below is thrown.
			if (enabled)
				break;
			String localName = children.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			localName = children.item(i).getLocalName();

			// A later header, footer or title child overwrites the earlier one, while item
			// children build up in document order.
			if (localName.equals(LOOKUP_NAMES[0])) {
				ValueElement header = ValueElement.fromNode(children.item(i));
				env5.setHeader(header);
			} else if (children.item(i).getLocalName().equals(LOOKUP_NAMES[4])) {
				StringElement footer = StringElement.fromNode(children.item(i));
				env5.setFooter(footer);
			} else if (children.item(i).getLocalName().equals(LOOKUP_NAMES[3])) {
				BodyBlock title = BodyBlock.fromNode(children.item(i));
				env5.setTitle(title);
			} else if (children.item(i).getLocalName().equals(LOOKUP_NAMES[1])) {
				NamedDataElement item = NamedDataElement.fromNode(children.item(i));
				env5.addItem(item);
			}
		}

		// The error is raised only when the node has no child nodes at all, not when none of its
		// children match.
		if (children.getLength() == 0) {
			throw new XmlException(LOOKUP_NAMES[2]);
		}
		return env5;
	}
}
