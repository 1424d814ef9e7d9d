/*
 * Maps one XML element to a LinkEntry and back: parse reads an optional URI attribute and two
 * kinds of child elements from a DOM node, and encode writes the same parts out as bytes through
 * an XmlWriter. Both take every element and attribute name from the lookup table built once in the
 * static initializer, so a name's index must match in both. The endpoint, valid, attachment and
 * handler fields are inherited from ExtendedEnvelope.
 */
package pl.com.galmelix.xml.model;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;

public class LinkEntry extends ExtendedEnvelope {

	/**
	 * Element name, set to lookup[6]; encode passes it to writeOpenTag as its last write.
	 */
	public static final String TAG;
	private static final String[] lookup;
	static {
		// decodes the element and attribute names from two length-prefixed blocks
		String[] strings = new String[7];
		int idx = 0;
		String str = "";
		int len = str.length();
		char ch = (char) 3;
		int index = -1;
		int key = 125;
		boolean second = false;
		// Each pass takes ch chars as one name, XORs them, then reads the char after them as the
		// next length; when the first block runs out it switches to the second block's start
		// length and key, and stops after that one.
		while (true) {
			index++;
			char[] chars = str.substring(index, index + ch).toCharArray();
			int i = 0;
			do {
				int mask;
				// The mask repeats every seven chars, so char 7 uses the same mask as char 0.
				switch (i % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 74;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 41;
						break;
				}
				chars[i] ^= key ^ mask;
				i++;
			} while (i < chars.length);
			// Names are stored in the order read across both blocks, which fixes every lookup
			// index.
			strings[idx++] = new String(chars).intern();
			if ((index += ch) < len) {
				ch = str.charAt(index);
				continue;
			}
			if (second) {
				break;
			}
			second = true;
			str = "";
			len = str.length();
			ch = (char) 23;
			index = -1;
			key = 26;
		}
		lookup = strings;
		TAG = lookup[6];
	}

	/**
	 * Attachment and handler are called without null checks, so both must be set before encoding.
	 */
	public byte[] encode(String prefix, String indent) {
		XmlWriter w = new XmlWriter(prefix, indent);
		w.writeIndented(lookup[4]);
		if (endpoint != null) {
			w.writeAttribute(lookup[3], endpoint.toASCIIString());
		}
		w.writeBlankLine(valid);
		w.writeRawBytes(attachment.encodeXML(prefix + "", indent));
		w.writeRawBytes(handler.encode(prefix + "", indent));
		w.writeOpenTag(lookup[6]);
		return w.getOutput();
	}

	/**
	 * A malformed endpoint becomes an XmlException, children with no local name such as text nodes
	 * are skipped, and a repeated child name overwrites the earlier value.
	 */
	public static LinkEntry parse(Node node) throws XmlException {
		LinkEntry linkEntry = new LinkEntry();
		linkEntry.setNode(node);
		NamedNodeMap nodeMap = node.getAttributes();
		try {
			Node aNode = nodeMap.getNamedItem(lookup[0]);
			if (aNode != null)
				linkEntry.setEndpoint(new URI(
					nodeMap.getNamedItem(lookup[0]).getNodeValue()));
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(lookup[2])) {
				GMTTime attachment = GMTTime.decode(children.item(i));
				linkEntry.setAttachment(attachment);
			} else if (children.item(i).getLocalName().equals(lookup[5])) {
				linkEntry.setHandler(ElementNode.parse(children.item(i)));
			}
		}
		// Checked only after the scan, so a node with no child nodes at all is rejected.
		if (children.getLength() == 0) {
			throw new XmlException(lookup[1]);
		}
		return linkEntry;
	}
}
