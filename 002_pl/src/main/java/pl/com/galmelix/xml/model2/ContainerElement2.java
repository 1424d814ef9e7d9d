/*
 * Builds a ContainerElement2 from a DOM node by checking the node's local name, then passing each
 * recognised child element to the matching child type's parse method and storing the result
 * through the setters. The expected name, the child names and the error text all come from the
 * strings table that the static initializer fills once through decodeStrings. Children matching
 * none of the six names are ignored, and a repeated child name replaces the earlier value.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;

public class ContainerElement2 extends XmlElement {

	public static final String elementName;

	private LeadingElement leadingElement;

	private Parameters parameters;

	private InnerElement innerElement;

	private Summary summary;

	private TrailingElement trailingElement;

	private PropertyMap2 propertyMap;

	private static final String[] strings;

	static {
		// Both decode calls write into this one array, so its size must cover the strings from
		// both calls; the second call starts at the index the first returns.
		String[] decoded = new String[9];
		int count = decodeStrings("", (char) 15, 3, decoded, 0);
		decodeStrings("", (char) 8, 12, decoded, count);
		strings = decoded;
		elementName = strings[5];
	}

	/**
	 * Decodes a sequence of length-prefixed, XOR-masked strings into
	 * {@code out}, starting at {@code index}, and returns the next free index.
	 */
	private static int decodeStrings(String data, char firstLength, int key, String[] out, int index) {
		// Starting at -1 makes the loop-head increment land on 0 for the first segment, whose
		// length is passed in; on later passes that increment steps past the length character.
		int offset = -1;
		char length = firstLength;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + length).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask cycles every seven characters and is combined with key, e.g. position 9
				// gives 9 % 7 = 2, mask 59, and with key 3 the character is XORed with 3 ^ 59 =
				// 56.
				switch (pos % 7) {
				case 0:
					mask = 16;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 59;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 31;
					break;
				default:
					mask = 23;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			out[index++] = new String(chars).intern();
			offset += length;
			if (offset >= data.length()) {
				return index;
			}
			// The character right after a segment holds the next segment's length.
			length = data.charAt(offset);
		}
	}

	public TrailingElement getTrailingElement() {
		return trailingElement;
	}

	public void setTrailingElement(TrailingElement value) {
		this.trailingElement = value;
	}

	public Summary getSummary() {
		return summary;
	}

	public void setSummary(Summary value) {
		this.summary = value;
	}

	public InnerElement getInnerElement() {
		return innerElement;
	}

	public void setInnerElement(InnerElement value) {
		this.innerElement = value;
	}

	public PropertyMap2 getPropertyMap() {
		return propertyMap;
	}

	public void setPropertyMap(PropertyMap2 value) {
		this.propertyMap = value;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters value) {
		this.parameters = value;
	}

	public LeadingElement getLeadingElement() {
		return leadingElement;
	}

	public void setLeadingElement(LeadingElement value) {
		this.leadingElement = value;
	}

	public static ContainerElement2 parse(Node node) throws Exception {
		XmlElement[] arr = Attribute.getElements();

		// A node with any other local name stops parsing with an XmlException before any child is
		// read.
		if (!node.getLocalName().equals(strings[6])) {
			throw new XmlException(strings[3]);
		}

		ContainerElement2 result = new ContainerElement2();
		Node child;
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i += 1) {
			child = list.item(i);

			try {
				// nodes without a local name (e.g. text) are skipped
				if (arr != null && child.getLocalName() != null) {
					if (child.getLocalName().equals(strings[1])) {
						result.setLeadingElement(LeadingElement.parse(list.item(i)));
					} else if (list.item(i).getLocalName().equals(strings[2])) {
						result.setParameters(Parameters.parse((list.item(i))));
					} else if (list.item(i).getLocalName().equals(strings[4])) {
						result.setPropertyMap(PropertyMap2.parse((list.item(i))));
					} else if (list.item(i).getLocalName().equals(strings[8])) {
						result.setInnerElement(InnerElement.parse((list.item(i))));
					} else if (list.item(i).getLocalName().equals(strings[0])) {
						result.setSummary(Summary.parse(list.item(i)));
					} else if (list.item(i).getLocalName().equals(
							strings[7])) {
						result.setTrailingElement(TrailingElement.parse(list
								.item(i)));
					}
				}
			} catch (Exception e) {
				// wrapError returns the same exception, so a child parser's failure reaches the
				// caller unchanged.
				throw wrapError(e);
			}

			// With a null element table no child is parsed and the loop ends after its first pass,
			// so the result has every field null.
			if (arr == null)
				break;
		}
		return result;
	}

	private static Exception wrapError(Exception e) {
		return e;
	}

}
