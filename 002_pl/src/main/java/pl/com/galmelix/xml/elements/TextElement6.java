/*
 * Holds one string value taken from an XML element and writes it back inside a prefixed element.
 * parse accepts only a node with the expected local name, serializes its first child node and
 * decodes those bytes into value. serialize wraps value in start and end writes of the tag name.
 * When AbstractMessage.getKeyTable() is non-null, or value is null, serialize returns
 * serializeEmpty() instead.
 */
package pl.com.galmelix.xml.elements;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.EngineConfig;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class TextElement6 extends EngineConfig {

	public static final String tagName;

	/**
	 * Index 0 is the charset name used in parse, 1 the local name parse accepts, 2 the rejection
	 * message and 3 the tag name written by serialize.
	 */
	private static final String[] STRINGS;
	
	// decodes the string constants of this class from two encoded blocks
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int partLength = 5;
		int pos = -1;
		int key = 65;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 36;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			length = encoded.length();
			partLength = 45;
			pos = -1;
			key = 126;
			lastBlock = true;
		}
		STRINGS = decoded;
		tagName = STRINGS[3];
	}

	/**
	 * After parse, this holds the serialized form of the element's first child. It stays null when
	 * the element has no children.
	 */
	private String value;
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Two cases lead to serializeEmpty(): any key table present, or no value set.
	 */
	public byte[] serialize(String version, String encoding) {

		int[] keyTable = AbstractMessage.getKeyTable();
		
		if (keyTable == null) {
		    if (value != null) {
			XmlWriter xw = new XmlWriter(version, encoding);
			xw.writePrefixed(STRINGS[3], prefix);
			xw.writeRaw(value);
			xw.writeOpenTag(STRINGS[3]);
			return xw.getOutput();
		    }
		}
		
		return serializeEmpty();
	}

	/**
	 * xmlNode must have a non-null local name, because equals is called on it directly.
	 */
	public static TextElement6 parse(Node xmlNode) throws XmlException {
		String localName = xmlNode.getLocalName();
		if (localName.equals(STRINGS[1])) {
			TextElement6  textElement = new TextElement6();
			textElement.setNode(xmlNode);

			NodeList nodes = xmlNode.getChildNodes();
			// Only the first child is read. For text followed by a nested element, value gets just
			// the text.
			Node first = nodes.item(0);
			if (first != null) {
				String temp = null;
				try {
					temp = new String(XmlSerializer.serializeNode(first, true), STRINGS[0]);
				} catch (UnsupportedEncodingException e) {
					// If the charset named by STRINGS[0] is unsupported, the bytes are decoded
					// with the platform default charset instead.
					temp = new String(XmlSerializer.serializeNode(first, true));
				}
				textElement.setValue(temp);
			}
			
			return textElement;
		}
		throw new XmlException(STRINGS[2]);
	}
}
