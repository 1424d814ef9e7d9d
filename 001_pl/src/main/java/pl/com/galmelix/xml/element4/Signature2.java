/*
 * Converts one XML signature element between a DOM node and bytes. parse copies the element's
 * prefix, id and namespace attributes, and hands matching children to Widget.parse and
 * ComplexItem.parse with a TYPE_ROOT or TYPE_CHILD tag. serialize writes the element back through
 * an XmlWriter and embeds the bytes of those two children. Both methods first read the shared
 * registry from RegistryElement, and its presence decides which branches run. Element and
 * attribute names come from the STRINGS table filled by the static initializer.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Signature2 extends pl.com.galmelix.xml.NodeBase {
	public static final String ELEMENT_NAME;

	// ATTRIBUTES
	private String prefix = STRINGS[0x3];
	private String namespace = null;
	private String id = null;

	// FIELDS
	private Widget keyInfo = null;
	private ComplexItem object = null;

	/**
	 * Index passed to the child parsers: TYPE_CHILD when the element's namespace equals
	 * STRINGS[0x1] ignoring case, TYPE_ROOT otherwise.
	 */
	public static final int TYPE_ROOT = 0x0;
	public static final int TYPE_CHILD = 0x1;

	public String getPrefix() {
		return this.prefix;
	}

	public void setPrefix(String value) {
		this.prefix = value;
		return;
	}

	public String getNamespace() {
		return this.namespace;
	}

	public void setNamespace(String value) {
		this.namespace = value;
		return;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String value) {
		this.id = value;
		return;
	}

	public Widget getKeyInfo() {
		return this.keyInfo;
	}

	public void setKeyInfo(Widget value) {
		this.keyInfo = value;
		return;
	}

	public ComplexItem getObject() {
		return this.object;
	}

	public void setObject(ComplexItem value) {
		this.object = value;
		return;
	}

	/**
	 * Serializes this node.
	 * 
	 * @param indentStep Passed to the writer and to the child nodes.
	 * @param lineBreak Characters for line terminator.
	 * @return A serialized {@code Signature2} node as a {@code byte[]} object.
	 */
	public byte[] serialize(String indentStep, String lineBreak) {
		pl.com.galmelix.xml.NodeBase stack[] = RegistryElement.getRegistry();
		pl.com.galmelix.xml.XmlWriter writer = new pl.com.galmelix.xml.XmlWriter(indentStep, lineBreak);
		writer.writeIndented(this.prefix + STRINGS[0x4]);

		String xmlns = STRINGS[0xb];
		String value = this.prefix;
		if (stack != null) {
			if (value.length() > 0x0) {
				// Drops the prefix's final character, so a prefix "ds:" appends "ds" to the
				// declaration name; an empty prefix leaves the name unchanged.
				xmlns = xmlns + "" + this.prefix.substring(0x0, (this.prefix.length() - 1));
			}
			writer.writeAttribute(xmlns, STRINGS[0x0]);
			value = this.namespace;
			if (value != null) {
				writer.writeAttribute(STRINGS[0x2], this.namespace);
			}
			value = this.id;
		}
		if (value != null) {
			writer.writeAttribute(STRINGS[0x8], this.id);
		}
		writer.writeBlankLine(valid);
		// keyInfo is dereferenced without a null check, so it must be set before serializing; the
		// prefix becomes the child's indent argument.
		writer.writeRawBytes(this.keyInfo.serialize(this.prefix, String.valueOf(indentStep), lineBreak));
		if (stack != null) {
			if (this.object != null) {
				writer.writeRawBytes(this.object.serialize(this.prefix, String.valueOf(indentStep), lineBreak));
			}
			writer.writeOpenTag(this.prefix + ELEMENT_NAME);
		}
		byte contents[] = writer.getOutput();
		// Unless NodeBase reports a lock, the shared registry is replaced with a new four-slot
		// array once the output is captured.
		if (pl.com.galmelix.xml.NodeBase.isLocked() == false) {
			RegistryElement.setRegistry(new pl.com.galmelix.xml.NodeBase[0x4]);
		}
		return contents;
	}

	public static Signature2 parse(Node node) throws pl.com.galmelix.xml.XmlException, java.net.URISyntaxException,
			org.apache.xml.security.c14n.CanonicalizationException, javax.xml.transform.TransformerException {
		Signature2 result = new Signature2();
		final pl.com.galmelix.xml.NodeBase stack[] = RegistryElement.getRegistry();
		result.setNode(node);
		String rootNamespace = node.getNamespaceURI();
		// With a registry present, a null namespace yields false before equalsIgnoreCase is
		// reached.
		boolean isChild = ((stack == null) || (rootNamespace != null))
				&& rootNamespace.equalsIgnoreCase(STRINGS[0x1]);
		if (isChild) {
			result.setIndex(TYPE_CHILD);
		}
		// TYPE_ROOT overrides whenever the namespace check fails.
		if (!isChild || (stack == null)) {
			result.setIndex(TYPE_ROOT);
		}

		NamedNodeMap namedNodeMap = node.getAttributes();
		Node item = namedNodeMap.getNamedItem(STRINGS[0x7]);
		if (stack != null) {
			if (item != null) {
				result.setId(namedNodeMap.getNamedItem(STRINGS[0x8]).getNodeValue());
			}
			item = namedNodeMap.getNamedItem(STRINGS[0x9]);
			if (item != null) {
				result.setNamespace(namedNodeMap.getNamedItem(STRINGS[0x2]).getNodeValue());
			}
			item = node;
		}
		String prefix = item.getPrefix();
		// With a registry present, a null DOM prefix is stored as an empty string.
		result.setPrefix(((stack == null) || (prefix != null)) ? prefix + "" : "");

		// Child nodes are matched by their local names.
		NodeList children = node.getChildNodes();
		for (int childIndex = 0; (stack == null) || (childIndex < children.getLength()); ++childIndex) {
			String localName = children.item(childIndex).getLocalName();
			// Text and comment nodes have no local name and are skipped.
			if ((stack != null) && (localName == null)) {
				continue;
			}
			boolean matches = localName.equals(STRINGS[0x6]);
			if (stack != null) {
				if (matches) {
					result.setKeyInfo(Widget.parse(children.item(childIndex), result.getIndex()));
				}
				// The same child is then tested against the object element name; if several
				// children match, the last one wins because each setter overwrites the field.
				matches = children.item(childIndex).getLocalName().equals(STRINGS[0xa]);
			}
			if (matches) {
				result.setObject(ComplexItem.parse(children.item(childIndex), result.getIndex()));
			}
		}
		return result;
	}

	private static final String STRINGS[];

	// Decodes the string table of this class.
	static {
		String[] strings = new String[0xc];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '!';
		int position = -1;
		int key = 66;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 27;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 49;
					break;
				}
				// Each character is XORed with key ^ mask, and the mask cycles through seven
				// values by position.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				// The character after each chunk gives the length of the next chunk.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0012';
			position = -1;
			key = 30;
			lastPart = true;
		}
		STRINGS = strings;
		ELEMENT_NAME = STRINGS[0x5];
	}
}
