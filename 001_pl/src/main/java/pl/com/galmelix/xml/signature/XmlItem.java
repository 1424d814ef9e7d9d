/*
 * Turns one DOM element into an XmlItem holding optional name, label and type attributes plus
 * either a nested SignatureElement or raw content bytes, and writes the item back out through
 * XmlWriter. parse reads the three attributes first, because the type it finds decides which
 * element children become data. serialize writes the child's own serialization when a child is
 * set, and otherwise writes the non-null attributes followed by the data. Every attribute and tag
 * name comes from the strings table that the static initializer fills when the class is
 * initialised.
 */
package pl.com.galmelix.xml.signature;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.SignatureElement;

public class XmlItem extends NodeBase {

	/**
	 * Filled once by the static initializer and indexed by position, so the order in which the
	 * parts are decoded fixes each entry's meaning.
	 */
	private static final String[] strings;
	
	private String type = null;
	private String name = null;
	private String label = null;
	private byte[] data = null;
	private SignatureElement child = null;
	/**
	 * Set to true only at the end of parse, so an item built with the constructor keeps false and
	 * serialize passes the inherited valid flag to writeBlankLine instead.
	 */
	private boolean complete = false;

	public XmlItem() {
		super();
	}
	
	public SignatureElement getChild() {
		return child;
	}
	
	public void setChild(final SignatureElement child) {
		this.child = child;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setData(final byte[] data) {
		this.data = data;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}

	// The qualifying properties this object holds (017's element model).
	private static SignatureElement parseChild(final Node node) throws XmlEngineException {
		// Folds the four checked exceptions of SignatureElement.parse into XmlEngineException,
		// keeping the original as the cause.
		try {
			return SignatureElement.parse(node);
		} catch (XmlException | java.net.URISyntaxException | org.apache.xml.security.c14n.CanonicalizationException
				| javax.xml.transform.TransformerException e) {
			throw new XmlEngineException(e.getMessage(), e);
		}
	}

	public static XmlItem parse(final Node node) throws XmlEngineException {
		final XmlItem item = new XmlItem();
		item.setNode(node);
		
		final NamedNodeMap attributes = node.getAttributes();
		Node child2 = attributes.getNamedItem(strings[10]);
		if (child2 != null) item.setName(attributes.getNamedItem(strings[10]).getNodeValue());
		child2 = attributes.getNamedItem(strings[9]);
		if (child2 != null) item.setLabel(attributes.getNamedItem(strings[9]).getNodeValue());
		child2 = attributes.getNamedItem(strings[3]);
		if (child2 != null) item.setType(attributes.getNamedItem(strings[3]).getNodeValue());
		
		// Later children overwrite earlier ones, so the last matching child decides child and
		// data.
		final NodeList list = node.getChildNodes();
		for (int n = 0; n < list.getLength(); n++) {
			child2 = list.item(n);
			if (child2 == null) continue;
			
			final String child2Name = child2.getLocalName();
			if (child2Name != null) {
				final String localName = child2.getLocalName();
				if (localName.equals(strings[8])) {
					item.setChild(parseChild(child2));
					// A matching child clears data found so far, but a later child can still set
					// it again.
					item.setData(null);
				}
				else if (item.getType() == null || item.getType().equals(strings[2])) {
					try {
						item.setData(XmlSerializer.serializeNode(child2, true));
					} catch (XmlException e) {
						throw new XmlEngineException(e.getMessage(), e);
					}
				}
				continue;
			}
			
			final String itemName = item.getName();
			if (itemName != null) {
				// For non-element nodes, a set name makes any such node's value become the data,
				// using the platform default charset.
				item.setData(child2.getNodeValue().getBytes());
				continue;
			}
			
			final String childName = child2.getLocalName();
			if (childName != null) {
				if (child2.getLocalName().equals(strings[6])) {
					item.setChild(parseChild(child2));
				}
				continue;
			}
			
			// Without a name, only text nodes are kept as data, and the last one wins.
			if (child2.getNodeType() != Node.TEXT_NODE) continue;
			item.setData(child2.getNodeValue().getBytes());
		}
		
		item.complete = true;
		return item;
	}

	public byte[] serialize(final String preferredEncoding, final String defaultEncoding) {
		final XmlWriter writer = new XmlWriter(preferredEncoding, defaultEncoding);
		if (child != null) {
			writer.writePrefixed(Defaults.getPrefix() + strings[7], valid);
			// The child is serialized with an empty preferred encoding, and the item's own
			// attributes are not written on this path.
			writer.writeRawBytes(child.serialize("", defaultEncoding));
			writer.writeOpenTag(Defaults.getPrefix() + strings[1]);

			return writer.getOutput();
		}
		writer.writeIndented(Defaults.getPrefix() + strings[1]);

		if (name != null) writer.writeAttribute(strings[4], name);
		if (label != null) writer.writeAttribute(strings[5], label);
		if (type != null) writer.writeAttribute(strings[0], type);
		
		// With no data the element is finished at once and the complete flag is not consulted.
		if (data == null) {
			writer.writeCloseLine();
			return writer.getOutput();
		}
		
		if (complete) {
			writer.writeBlankLine(false);
		} else {
			writer.writeBlankLine(valid);
		}
		
		writer.writeBytes(data);
		writer.writeOpenTag(Defaults.getPrefix() + strings[1]);

		return writer.getOutput();
	}
	
	/**
	 * Assigned in the static block from the same entry that serialize uses as the element name.
	 */
	public static final String TAG_NAME;

	// Decodes the string table: two blocks of length-prefixed parts, each XOR-ed with its own key
	static {
		final String[] values = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 8;
		int position = -1;
		int key = 49;
		boolean lastBlock = false;
		while (true) {
			// Steps past the length character that comes before each part; for the first part it
			// moves from -1 to 0.
			position++;
			final char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				// The mask cycles through seven constants by position within the part and is
				// combined with the block key; for index 0 in the first block this is 49 XOR 67,
				// which is 114.
				switch (index % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 10;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 111;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			// The character after a part gives the next part's length, and the end of the block
			// switches to the second block with key 93 and a first length of 2.
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			partLength = 2;
			position = -1;
			key = 93;
		}
		strings = values;
		TAG_NAME = strings[1];
	}
}
