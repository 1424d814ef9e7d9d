/*
 * Models a request element carrying a URI attribute plus one header child and one footer child,
 * converting between a DOM node and indented XML bytes. The URI and header are inherited; only the
 * footer is kept here. parse fills all three from the node, and serialize writes them back between
 * the opening tag and SEPARATOR, using names decoded once by the static block.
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

public class Link extends BaseRequest {
	public static final String SEPARATOR;
	private static final String[] NAMES;
	private Header2 footer;
	static {
		// Decodes the string table.
		String[] names = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		int partLength = 3;
		int pos = -1;
		int key = 54;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] charArray = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 69;
					break;
				case 3:
					mask = 93;
					break;
				case 4:
					mask = 80;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 95;
					break;
				}
				charArray[j] = (char) (charArray[j] ^ (key ^ mask));
				j++;
			} while (j < charArray.length);
			names[count++] = new String(charArray).intern();
			if ((pos += partLength) < length) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			length = data.length();
			partLength = 10;
			pos = -1;
			key = 99;
			lastBlock = true;
		}
		NAMES = names;
		// SEPARATOR is the last of the six decoded names and also serves as the closing tag in
		// serialize.
		SEPARATOR = NAMES[5];
	}

	@Override
	public byte[] serialize(String indent, String tab, String lineSeparator) {
		NodeBase[] context = RegistryElement.getRegistry();
		XmlWriter sb = new XmlWriter(tab, lineSeparator);
		sb.writeIndented(indent + NAMES[3]);
		if (context != null) {
			if (uri != null)
				sb.writeAttribute(NAMES[0], uri.toASCIIString());
			sb.writeBlankLine(valid);
			// header and footer are used without null checks, so both must be set, as parse does
			// when the matching children exist, before serializing.
			sb.writeRawBytes(header.serialize(indent, String.valueOf(tab), lineSeparator));
			sb.writeRawBytes(footer.toBytes(indent, String.valueOf(tab), lineSeparator));
			sb.writeOpenTag(indent + NAMES[5]);
		}
		return sb.getOutput();
	}

	public static Link parse(Node node, int index) throws XmlEngineException {
		NodeBase[] context = RegistryElement.getRegistry();
		try {
			Link item = new Link();
			item.setNode(node);
			item.setIndex(index);
			NamedNodeMap attrs = node.getAttributes();
			Node n = attrs.getNamedItem(NAMES[2]);
			Node parent = n;
			if (context != null) {
				if (n != null)
					item.setUri(new URI(attrs.getNamedItem(NAMES[0]).getNodeValue()));
				parent = node;
			}
			NodeList nodes = parent.getChildNodes();
			for (int i = 0; context == null || i < nodes.getLength(); i++) {
				String name = nodes.item(i).getLocalName();
				if (name == null && context != null)
					continue;
				// A child matching NAMES[4] becomes the header; any other is then tested against
				// NAMES[1] for the footer, so a repeated footer child replaces the earlier one.
				boolean matches = name.equals(NAMES[4]);
				if (context != null && matches) {
					item.setHeader(UriItem.parse(nodes.item(i), index));
					continue;
				}
				if (context != null)
					matches = nodes.item(i).getLocalName().equals(NAMES[1]);
				if (matches)
					item.footer = Header2.parse(nodes.item(i), index);
			}
			return item;
		} catch (URISyntaxException ex) {
			throw new XmlEngineException(ex.getMessage(), ex);
		}
	}
}
