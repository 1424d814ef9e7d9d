/*
 * Converts between one XML element and an object holding a name, a ResourceLocation content child
 * and a BinaryDataElement details child. The static block fills a string table through
 * decodeStrings. elementName and every attribute name, child name and error text used later come
 * from that table, so class loading must finish before encode or parse use them. parse reads a DOM
 * node into an Entry by attribute and child local name. encode writes the element through an
 * XmlWriter, splicing in the children's own encoded bytes, and both methods read a mode flag from
 * Message.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BinaryDataElement;
import pl.com.galmelix.xml.element.ResourceLocation;

public class Entry extends XmlNodeBase {

	/**
	 * Set once from the decoded table at class load; Section matches child nodes against this
	 * value.
	 */
	public static String elementName;

	private String name = null;
	private ResourceLocation content = null;
	private BinaryDataElement details = null;

	/**
	 * Seven slots: the first decodeStrings call fills the leading ones and returns the next free
	 * index, which the second call continues from.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = decodeStrings("", 10, 113, decoded, 0);
		decodeStrings("", 2, 18, decoded, count);
		strings = decoded;
		elementName = strings[0];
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
					key = 68;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 56;
					break;
				case 4:
					key = 120;
					break;
				case 5:
					key = 30;
					break;
				default:
					key = 36;
				}

				chars[index] = (char)(chars[index] ^ (base ^ key));
				index++;
			} while(index < chars.length);

			target[count++] = new String(chars).intern();
			position += length;
			if(position >= packed.length()) {
				return count;
			}

			// The length prefix is a single char, so one chunk can be at most 65535 characters
			// long.
			length = packed.charAt(position);
			position++;
		}
	}

	public BinaryDataElement getDetails() {
		return this.details;
	}

	public void setDetails(BinaryDataElement details) {
		this.details = details;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ResourceLocation getContent() {
		return this.content;
	}

	public void setContent(ResourceLocation content) {
		this.content = content;
	}

	public byte[] encode(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		// The name attribute, the blank line and the content child are written only when this flag
		// is set; details are written in either mode.
		boolean strict = Message.isStrict();
		writer.writeIndented(elementName);

		if(strict) {
			if(this.name != null) {
				writer.writeAttribute(strings[5], this.name);
			}

			writer.writeBlankLine(valid);
		}

		if(strict) {
			if(this.content != null) {
				// Each child encodes itself with the same indent and encoding, and its bytes are
				// appended after the attribute block.
				byte[] bytes = this.content.encode(indent + "", encoding);
				writer.writeRawBytes(bytes);
			}
		}

		if(this.details != null) {
			byte[] bytes = this.details.encode(indent + "", encoding);
			writer.writeRawBytes(bytes);
		}

		writer.writeOpenTag(elementName);
		byte[] result = writer.getOutput();
		return result;
	}

	public static Entry parse(Node node) throws XmlException {
		boolean lenient = Message.isLenient();
		try {
			Entry entry = new Entry();
			// Keeps the source node on the base class alongside the parsed values.
			entry.setNode(node);
			NamedNodeMap attributes = node.getAttributes();
			Node attribute = attributes.getNamedItem(strings[2]);
			Node parent;
			if(lenient) {
				parent = attribute;
			} else {
				// The value is read from the attribute under strings[5]; if that lookup returns
				// null, the exception is caught below and rethrown as XmlException.
				if(attribute != null) {
					entry.setName(attributes.getNamedItem(strings[5]).getNodeValue());
				}

				parent = node;
			}

			NodeList children = parent.getChildNodes();
			int index = 0;

			do {
				if(index >= children.getLength()) {
					return entry;
				}

				Node child = children.item(index);
				String localName = child.getLocalName();
				if(lenient) {
					if(localName.equals(strings[3])) {
						entry.setDetails(BinaryDataElement.parse(child));
					}
				} else if(localName != null) {
					if(localName.equals(strings[3])) {
						ResourceLocation location = ResourceLocation.parse(child);
						entry.setContent(location);
					} else if(localName.equals(strings[4])) {
						entry.setDetails(BinaryDataElement.parse(child));
					}
				}

				++index;
			} while(!lenient);

			return entry;
		} catch (Exception ex) {
			// Any failure, including one from a child parser, becomes an XmlException whose
			// message places elementName between two table strings; the original exception is not
			// attached.
			StringBuilder builder = new StringBuilder();
			throw new XmlException(builder.append(strings[1]).append(elementName).append(strings[6]).toString());
		}
	}

}
