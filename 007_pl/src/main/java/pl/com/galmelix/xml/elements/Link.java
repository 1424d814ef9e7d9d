/*
 * Converts between one XML element and an object carrying a URI location attribute, a LabelElement
 * header child and an Envelope3 footer child. A string table decoded in the static block supplies
 * elementName and the attribute, child and error texts. The mode comes from Defaults.getValues():
 * a null result means strict for encode and non-lenient for parse. parse builds the object from
 * DOM attributes and children. encode serialises it, nesting the children's encoded bytes inside
 * the element.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.Defaults;
import pl.com.galmelix.xml.element2.Envelope3;
import pl.com.galmelix.xml.element2.LabelElement;

public class Link extends XmlNodeBase {
	public static String elementName;

	private LabelElement header = null;
	private Envelope3 footer = null;
	private URI location = null;

	/**
	 * Six slots filled by two decodeStrings calls, the second starting at the index the first
	 * returns.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = decodeStrings("", 5, 100, decoded, 0);
		decodeStrings("", 9, 82, decoded, count);
		strings = decoded;
		elementName = strings[4];
	}

	// Decodes length-prefixed chunks of the packed string into the target table.
	private static int decodeStrings(String packed, int length, int base, String[] target, int count) {
		int position = 0;
		while(true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				int key;
				switch(index % 7) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 84;
					break;
				case 4:
					key = 119;
					break;
				case 5:
					key = 19;
					break;
				default:
					key = 8;
				}

				chars[index] = (char)(chars[index] ^ (base ^ key));
				index++;
			} while(index < chars.length);

			target[count++] = new String(chars).intern();
			position += length;
			if(position >= packed.length()) {
				return count;
			}

			length = packed.charAt(position);
			position++;
		}
	}

	public LabelElement getHeader() {
		return this.header;
	}

	public void setHeader(LabelElement header) {
		this.header = header;
	}

	public Envelope3 getFooter() {
		return this.footer;
	}

	public void setFooter(Envelope3 footer) {
		this.footer = footer;
	}

	public URI getLocation() {
		return this.location;
	}

	public void setLocation(URI location) {
		this.location = location;
	}

	public byte[] encode(String indent, String encoding) {
		// Outside strict mode only the opening writeIndented call runs, so no attribute, children
		// or final writeOpenTag are written.
		boolean strict = Defaults.getValues() == null;
		XmlWriter writer = new XmlWriter(indent, encoding);
		writer.writeIndented(elementName);
		if(strict) {
			if(this.location != null) {
				// toASCIIString escapes non-ASCII characters, so the attribute value stays ASCII
				// whatever output encoding is chosen.
				writer.writeAttribute(strings[2], this.location.toASCIIString());
			}

			writer.writeBlankLine(valid);
			// Header and footer are encoded without a null check here, so both must be set before
			// a strict encode or a NullPointerException follows.
			byte[] headerBytes = this.header.encode(indent + "", encoding);
			writer.writeRawBytes(headerBytes);
			byte[] footerBytes = this.footer.encode(indent + "", encoding);
			writer.writeRawBytes(footerBytes);
			writer.writeOpenTag(elementName);
		}

		byte[] result = writer.getOutput();
		return result;
	}

	public static Link parse(Node node) throws XmlException {
		boolean lenient = Defaults.getValues() != null;
		try {
			Link link = new Link();
			link.setNode(node);
			NamedNodeMap attributes = node.getAttributes();
			Node attribute = attributes.getNamedItem(strings[5]);
			Node parent;
			if(lenient) {
				parent = attribute;
			} else {
				// A malformed value makes new URI throw URISyntaxException, which the catch below
				// turns into XmlException.
				if(attribute != null) {
					link.setLocation(new URI(attributes.getNamedItem(strings[5]).getNodeValue()));
				}

				parent = node;
			}

			NodeList children = parent.getChildNodes();
			int index = 0;

			do {
				if(index >= children.getLength()) {
					return link;
				}

				Node child = children.item(index);
				String localName = child.getLocalName();
				if(lenient) {
					if(localName.equals(strings[3])) {
						link.setFooter(Envelope3.fromNode(child));
					}
				} else if(localName != null) {
					if(localName.equals(strings[3])) {
						LabelElement info = LabelElement.parse(child);
						link.setHeader(info);
					} else if(localName.equals(Envelope3.defaultName)) {
						link.setFooter(Envelope3.fromNode(child));
					}
				}

				++index;
			} while(!lenient);

			return link;
		} catch (Exception ex) {
			// The cause is dropped, and the message is elementName between two table strings.
			StringBuilder builder = new StringBuilder();
			throw new XmlException(builder.append(strings[1]).append(elementName).append(strings[0]).toString());
		}
	}

}
