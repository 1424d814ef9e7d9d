/*
 * Reads and writes an element with an optional URI attribute, an image child and a pair child.
 * fromNode builds an instance from a DOM node by scanning child local names, and toBytes writes it
 * back as opener, URI attribute, blank line, both children and a closing name. Part's static flags
 * switch both methods to a reduced path.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element with an optional URI attribute and two child elements.
 */
public class NodeReader extends AbstractElement {
	public static final String TAG;
	private static final String[] strings;
	
	public NodeReader() {}
	
	@Override
	public byte[] toBytes(String indent, String indentUnit, String lineSeparator) {
		// With flags non-null only the opening line is written; the attribute, both children and
		// the closing line are all skipped.
		int[] flags = Part.getFlags();
		XmlWriter writer = new XmlWriter(indentUnit, lineSeparator);
		writer.writeIndented((new StringBuilder(String.valueOf(indent)).append(strings[0]).toString()));
		if (flags == null) {
			if (uri != null) writer.writeAttribute(strings[1], uri.toASCIIString());
			writer.writeBlankLine(valid);
			writer.writeRawBytes(first.serialize(indent, (new StringBuilder(String.valueOf(indentUnit)).toString()), lineSeparator));
			writer.writeRawBytes(second.encode(indent, (new StringBuilder(String.valueOf(indentUnit)).toString()), lineSeparator));
			writer.writeOpenTag(new StringBuilder(String.valueOf(indent)).append(strings[3]).toString());
		}
		return writer.getOutput();
	}

	/**
	 * A URISyntaxException is rethrown as XmlException with the same message; version becomes the
	 * reader's index and is passed to each child parser.
	 */
	public static NodeReader fromNode(Node node, int version) throws XmlException {
		int[] flags = Part.getFlags();
		try {
			NodeReader reader = new NodeReader();
			reader.setNode(node);
			reader.setIndex(version);
			NamedNodeMap attrs = node.getAttributes();
			// Presence is tested with strings[5], but the URI value is read from the attribute
			// named strings[1].
			Node attribute = attrs.getNamedItem(strings[5]);
			Node parent;
			if (flags != null) {
				parent = attribute;
			} else {
				if (attribute != null) {
					reader.setUri(new URI(attrs.getNamedItem(strings[1]).getNodeValue()));
				}
				parent = node;
			}
			NodeList children = parent.getChildNodes();
			int i = 0;
			// Normally every child is visited: null local names such as text nodes are skipped,
			// strings[4] sets first and strings[2] sets second, a later match replacing an earlier
			// one. With flags set the body runs once, checking only the attribute's first child.
			do {
				if (i >= children.getLength()) {
					return reader;
				}
				String localName = children.item(i).getLocalName();
				if (flags != null) {
					if (localName.equals(strings[4])) {
						reader.setSecond(PairElement.parse(children.item(i), version));
					}
				} else if (localName != null) {
					localName = children.item(i).getLocalName();
					if (localName.equals(strings[4])) {
						ImageElement part = ImageElement.fromNode(children.item(i), version);
						reader.setFirst(part);
					} else if (children.item(i).getLocalName().equals(strings[2])) {
						reader.setSecond(PairElement.parse(children.item(i), version));
					}
				}
				i++;
			} while (flags == null);
			return reader;
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
	}
	
	// decodes the packed element and attribute names, stored in two blocks with different keys
	static {
		// Decodes in two passes: the first block starts with segment length 4 and base key 26,
		// then position, length and key reset for a second block with length 10 and key 91; slots
		// fill in order across both.
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int segmentLength = 4;
		int position = -1;
		int key = 26;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				chars[j] ^= key ^ (j % 7 == 0 ? 19 : j % 7 == 1 ? 54 : j % 7 == 2 ? 88 : j % 7 == 3 ? 16 : j % 7 == 4 ? 114 : j % 7 == 5 ? 84 : 64);
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < length) {
				segmentLength = encoded.charAt(position);
			} else if (!secondPart) {
				secondPart = true;
				encoded = "";
				length = encoded.length();
				segmentLength = 10;
				position = -1;
				key = 91;
			} else {
				break;
			}
		}
		strings = decoded;
		TAG = strings[3];
	}
}
