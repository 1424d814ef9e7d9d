/*
 * Reads and writes the LinkRef element in the same way as LinkEntry: parse fills the endpoint,
 * attachment and handler from a DOM node, and encode writes them back through an XmlWriter. Its
 * own static initializer builds a separate name table with different keys, masks and lengths, so
 * its indexes do not line up with LinkEntry's. Fields other than the table come from
 * ExtendedEnvelope.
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

public class LinkRef extends ExtendedEnvelope {

	/**
	 * Element name, set to lookup[6] and written last by encode.
	 */
	public static final String TAG;
	private static final String[] lookup;
	static {
		// decodes the element and attribute names from two length-prefixed blocks
		String[] strings = new String[7];
		int idx = 0;
		String str = "";
		int len = str.length();
		char ch = (char) 23;
		int index = -1;
		int key = 3;
		boolean second = false;
		// A segment is read as ch chars after the current index; the char that follows it holds
		// the next segment's length, and the second block starts with length 7 and key 119.
		while (true) {
			index++;
			char[] chars = str.substring(index, index + ch).toCharArray();
			int i = 0;
			do {
				int mask;
				// Each char is XORed with key ^ mask, where the mask depends on i modulo 7.
				switch (i % 7) {
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 86;
						break;
					case 3:
						mask = 69;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 124;
						break;
					default:
						mask = 11;
						break;
				}
				chars[i] ^= key ^ mask;
				i++;
			} while (i < chars.length);
			strings[idx++] = new String(chars).intern();
			// Advances past the segment; if the block still has chars, the one reached is a
			// length.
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
			ch = (char) 7;
			index = -1;
			key = 119;
		}
		lookup = strings;
		TAG = lookup[6];
	}

	/**
	 * Writes start, optional endpoint attribute, valid flag, then attachment and handler bytes,
	 * which must both be non-null.
	 */
	public byte[] encode(String prefix, String indent) {
		XmlWriter w = new XmlWriter(prefix, indent);
		String[] string = lookup;
		w.writeIndented(string[4]);
		if (endpoint != null) {
			w.writeAttribute(string[1], endpoint.toASCIIString());
		}
		w.writeBlankLine(valid);
		w.writeRawBytes(attachment.encodeXML(prefix + "", indent));
		w.writeRawBytes(handler.encode(prefix + "", indent));
		w.writeOpenTag(lookup[6]);
		return w.getOutput();
	}

	/**
	 * Rejects a malformed URI with XmlException, skips children with no local name, and lets a
	 * later child of the same name replace an earlier one.
	 */
	public static LinkRef parse(Node node) throws XmlException {
		String[] string = lookup;

		LinkRef linkRef = new LinkRef();
		linkRef.setNode(node);
		NamedNodeMap nodeMap = node.getAttributes();
		try {
			Node aNode = nodeMap.getNamedItem(string[3]);
			if (aNode != null)
				linkRef.setEndpoint(new URI(
					nodeMap.getNamedItem(string[1]).getNodeValue()));
		} catch (URISyntaxException e) {
			throw new XmlException(e.getMessage(), e);
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String aux = children.item(i).getLocalName();
			if (aux == null) {
				continue;
			}
			if (aux.equals(string[5])) {
				GMTTime attachment = GMTTime.decode(children.item(i));
				linkRef.setAttachment(attachment);
			} else if (children.item(i).getLocalName().equals(string[0])) {
				linkRef.setHandler(ElementNode.parse(children.item(i)));
			}
		}
		// Only a node with no child nodes of any kind fails here.
		if (children.getLength() == 0) {
			throw new XmlException(lookup[2]);
		}
		return linkRef;
	}
}
