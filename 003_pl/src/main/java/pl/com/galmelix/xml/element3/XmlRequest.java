/*
 * Holds a request's identifier, title, description, raw content bytes and an optional nested
 * Envelope, filled through setters or by parse from a DOM element, and written back as bytes by
 * encode. parse stores the node on the holder and copies up to three attributes. It then walks the
 * children, sending named child elements to the envelope or the title and nameless nodes to the
 * content. It marks the result complete, which changes how encode writes the line before the
 * content. Attribute and element names come from a string table built once in the static
 * initializer.
 */
package pl.com.galmelix.xml.element3;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Envelope;
import pl.com.galmelix.xml.signature.Defaults;

public class XmlRequest extends XmlNodeHolder {
	public static final String PREFIX;
	/**
	 * Set only at the end of parse; encode uses it to choose the argument passed to
	 * writeBlankLine.
	 */
	private boolean complete = false;
	private String identifier = null;
	private String title = null;
	private String description = null;
	private byte content[] = null;
	private Envelope element = null;
	private static final String[] STRINGS;

	// Decodes the class's string table
	static {
		// The table has room for eleven entries. Each pass XORs one segment with the key combined
		// with a mask chosen by index modulo seven. The char after a segment gives the next
		// segment's length.
		String[] decoded = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int segmentLength = 8;
		int position = -1;
		int key = 79;
		boolean lastBlock = false;
		int[] masks = { 12, 14, 37, 2, 28, 69, 50 };
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// When the first block is used up, the loop switches once to a second block with its
			// own key and a reset position; lastBlock makes the next exhaustion end the loop.
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = 8;
			position = -1;
			key = 17;
			lastBlock = true;
		}
		STRINGS = decoded;
		PREFIX = STRINGS[2];
	}

	public Envelope getElement() {
		return element;
	}

	public void setElement(Envelope v) {
		this.element = v;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String v) {
		this.title = v;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String v) {
		this.description = v;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] v) {
		this.content = v;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String v) {
		this.identifier = v;
	}

	/**
	 * getAttributes is dereferenced without a check, so node must be an element, whose attribute
	 * map is non-null under DOM.
	 */
	public static XmlRequest parse(Node node) throws XmlException {
		XmlRequest xmlRequest = new XmlRequest();
		xmlRequest.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node identifierAttribute = attributes.getNamedItem(STRINGS[0]);
		if (identifierAttribute != null) {
			xmlRequest.setIdentifier(attributes.getNamedItem(STRINGS[6]).getNodeValue());
		}
		Node titleAttribute = attributes.getNamedItem(STRINGS[1]);
		if (titleAttribute != null) {
			xmlRequest.setTitle(attributes.getNamedItem(STRINGS[5]).getNodeValue());
		}
		Node descriptionAttribute = attributes.getNamedItem(STRINGS[3]);
		if (descriptionAttribute != null) {
			xmlRequest.setDescription(attributes.getNamedItem(STRINGS[8]).getNodeValue());
		}
		NodeList nodes = node.getChildNodes();
		// Each matching child overwrites what an earlier one set, so with several candidates the
		// last one wins.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			if (child == null) {
				continue;
			} 
			String s = child.getLocalName();
			if (s != null) {
				if (s.equals(STRINGS[7])) {
					xmlRequest.setElement(pl.com.galmelix.xml.element2.Envelope.parse(child));
					// Taking the envelope discards content set by an earlier nameless child.
					xmlRequest.setContent(null);
				} else if (xmlRequest.getDescription() == null || xmlRequest.getDescription().equals(STRINGS[9])) {
					// Any other named element is serialized and stored as UTF-8 text in the title,
					// but only while the description is unset or equals one table entry.
					xmlRequest.setTitle(new String(XmlSerializer.serializeNode(child, true), StandardCharsets.UTF_8));
				}
				continue;
			} 
			// From here the child has no local name. When an identifier was read, its node value
			// becomes the content, encoded with the platform default charset.
			s = xmlRequest.getIdentifier();
			if (s != null) {
				xmlRequest.setContent(child.getNodeValue().getBytes());
				continue;
			} 
			s = child.getLocalName();
			if (s != null) {
				if (s.equals(STRINGS[10])) {
					xmlRequest.setElement(pl.com.galmelix.xml.element2.Envelope.parse(child));
				}
				continue;
			} 
			// Without an identifier, only text nodes supply content.
			if (child.getNodeType() == Node.TEXT_NODE) {
				xmlRequest.setContent(child.getNodeValue().getBytes());
			}
		}
		xmlRequest.complete = true;
		return xmlRequest;
	}
	/**
	 * With an envelope, the output is just the envelope's bytes between the prefixed tags, and the
	 * attributes and content are left out.
	 */
	public byte[] encode(String encoding, String newLine) {
		XmlWriter writer = new XmlWriter(encoding, newLine);
		if (element != null) {
			writer.writePrefixed(Defaults.getPrefix() + STRINGS[4], active);
			writer.writeRawBytes(element.encode("", newLine));
			writer.writeOpenTag(Defaults.getPrefix() + STRINGS[2]);
			return writer.getOutput();
		}
		writer.writeIndented(Defaults.getPrefix() + STRINGS[2]);
		if (identifier != null) {
			writer.writeAttribute(STRINGS[6], identifier);
		}
		if (title != null) {
			writer.writeAttribute(STRINGS[5], title);
		}
		if (description != null) {
			writer.writeAttribute(STRINGS[8], description);
		}
		// Without content the element is closed on its opening line and no separate closing tag is
		// written.
		if (content == null) {
			writer.writeCloseLine();
			return writer.getOutput();
		}
		// Parsed requests pass false; requests built through setters pass the inherited active
		// flag.
		if (complete) {
			writer.writeBlankLine(false);
		} else {
			writer.writeBlankLine(active);
		}
		writer.writeBytes(content);
		writer.writeOpenTag(Defaults.getPrefix() + STRINGS[2]);
		return writer.getOutput();
	}
}
