/*
 * Converts between a DOM node and an element carrying an optional URI attribute and an optional
 * ItemList child, and writes that element back as bytes. parse reads the attribute into a
 * java.net.URI and routes the matching child into ItemList.parse, wrapping URI syntax errors in
 * XmlException. encode opens with labels[2] and writes the URI attribute and the content only when
 * each is set. It ends with labels[4], which is also elementName. All names come from the labels
 * table built when the class loads.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriElement extends XmlNodeBase {
	/**
	 * A null URI means encode leaves the attribute out.
	 */
	private URI uri = null;
	private ItemList content = null;
	
	public ItemList getContent() {
		return content;
	}

	public void setContent(ItemList content) {
		this.content = content;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	@Override
	public byte[] encode(String tabulation, String encoding, String version) {
		XmlWriter writer = new XmlWriter(encoding, version);
		writer.writeIndented(tabulation + labels[2]);
		if (uri != null) {
			writer.writeAttribute(labels[3], uri.toASCIIString());
		}
		writer.writeBlankLine(valid);
		if (content != null) {
			writer.writeRawBytes(content.serialize(tabulation, encoding + "", version));
		}
		writer.writeOpenTag(tabulation + labels[4]);
		return writer.getOutput();
	}
	
	/**
	 * When an attribute named labels[0] exists, the URI is built from the attribute named
	 * labels[3], which is the name encode writes. A malformed value raises URISyntaxException,
	 * which is rethrown as XmlException with the same message and cause.
	 */
	public static UriElement parse(Node node, int line) throws XmlException {
		try {
			UriElement value = new UriElement();
			value.setNode(node);
			value.setIndex(line);
			NamedNodeMap attributes = node.getAttributes();
			Node attribute = attributes.getNamedItem(labels[0]);
			if (attribute != null) {
				value.setUri(new URI(attributes.getNamedItem(labels[3]).getNodeValue()));
			}
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// Nameless nodes such as text are skipped, and a repeated labels[1] child replaces
				// the earlier content.
				if (children.item(i).getLocalName() == null) {
					continue;
				}
				if (children.item(i).getLocalName().equals(labels[1])) {
					value.setContent(ItemList.parse(children.item(i), line));
				}
			}
			return value;
		} catch(URISyntaxException uRISyntaxException) {
			throw new XmlException(uRISyntaxException.getMessage(), uRISyntaxException);
		}
	}
	public static final String elementName;
	private static final String[] labels;
	// decodes the obfuscated string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = (char)3;
		int position = -1;
		decode:
		while (true) {
			int key = 49;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int salt;
					// Each char is XORed with key ^ salt, where the salt is picked from seven
					// constants by index % 7.
					switch (index % 7) {
					case 0:
						salt = 113;
						break;
					case 1:
						salt = 86;
						break;
					case 2:
						salt = 108;
						break;
					case 3:
						salt = 55;
						break;
					case 4:
						salt = 41;
						break;
					case 5:
						salt = 22;
						break;
					default:
						salt = 53;
						break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				String label = new String(chars).intern();
				// Stage -1 stores the chunks of the first packed string and loops back to the
				// outer loop with key 49. When that string ends, the second one is read with key
				// 125 and starting length 3 as stage 0, which fills the five slots until the
				// string ends.
				switch (stage) {
				case 0:
					decoded[count++] = label;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						break;
					}
					break decode;
				default:
					decoded[count++] = label;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = (char)3;
					position = -1;
					break;
				}
				key = 125;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		labels = decoded;
		elementName = labels[4];
	}
}
