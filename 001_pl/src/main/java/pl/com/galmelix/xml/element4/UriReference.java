/*
 * Models an element with an optional URI attribute and an optional transform list. parse reads the
 * attribute named labels[1] into a java.net.URI and parses every child whose local name equals
 * labels[4] as an ItemList. toBytes writes the start from labels[0], the URI as an attribute named
 * labels[2], then the nested transform bytes, then the labels[3] tag. A malformed URI string comes
 * out as an XmlEngineException that wraps the URISyntaxException.
 */
package pl.com.galmelix.xml.element4;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class UriReference extends NodeBase {

	private URI uri = null;
	private ItemList transform = null;

	private static final String[] labels;
	// decodes the length-prefixed string table, chunk by chunk
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int size = 12;
		int key = 55;
		int start = -1;
		boolean lastBlock = false;
		while (true) {
			start++;
			char[] chars = packed.substring(start, start + size).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with the key and with a mask chosen by k % 7, so the mask
				// pattern repeats every seven characters.
				chars[k] = (char) (chars[k] ^ ((char) key) ^ (char) (k % 7 == 0 ? 78 : k % 7 == 1 ? 112 : k % 7 == 2 ? 102 : k % 7 == 3 ? 68 : k % 7 == 4 ? 89 : k % 7 == 5 ? 18 : 14));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			start += size;
			if (start < length) {
				// The length of the next chunk is read from the char that follows the current one.
				size = packed.charAt(start);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the remaining entries come from a second block with its own key
			packed = "";
			length = packed.length();
			size = 12;
			key = 84;
			start = -1;
			lastBlock = true;
		}
		labels = decoded;
	}

	public static final String NAME = labels[3];

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public ItemList getTransform() {
		return transform;
	}

	public void setTransform(ItemList transform) {
		this.transform = transform;
	}

	public byte[] toBytes(String indent, String encoding, String lineEnd) {
		XmlWriter writer = new XmlWriter(encoding, lineEnd);
		writer.writeIndented(indent + labels[0]);
		if (uri != null) {
			// toASCIIString percent-encodes non-ASCII characters, so a path containing "é" is
			// written as "%C3%A9".
			writer.writeAttribute(labels[2], uri.toASCIIString());
		}
		writer.writeBlankLine(valid);
		if (transform != null) {
			// The transform is given the same indent as this element, not a deeper one.
			writer.writeRawBytes(transform.serialize(indent, encoding + "", lineEnd));
		}
		writer.writeOpenTag(indent + labels[3]);
		return writer.getOutput();
	}

	public static UriReference parse(Node node, int index) throws XmlEngineException {
		try {
			UriReference result = new UriReference();
			result.setNode(node);
			result.setIndex(index);
			// getAttributes returns null for non-element nodes, so node must be an element.
			NamedNodeMap attributes = node.getAttributes();
			Node uriAttribute = attributes.getNamedItem(labels[1]);
			if (uriAttribute != null) {
				URI uri = new URI(attributes.getNamedItem(labels[1]).getNodeValue());
				result.setUri(uri);
			}
			NodeList nodeList = node.getChildNodes();
			for (int k = 0; k < nodeList.getLength(); k++) {
				String tag = nodeList.item(k).getLocalName();
				// The null check guards nodes without a local name; if several children match, the
				// last one parsed replaces the earlier ones.
				if (tag != null && tag.equals(labels[4])) {
					ItemList transform = ItemList.parse(nodeList.item(k), index);
					result.setTransform(transform);
				}
			}
			return result;
		} catch (URISyntaxException e) {
			// The message and the original exception are both carried into the XmlEngineException.
			throw new XmlEngineException(e.getMessage(), e);
		}
	}
}
