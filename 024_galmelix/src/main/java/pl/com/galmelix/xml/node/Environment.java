package pl.com.galmelix.xml.node;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Environment extends Feature {

	private static final String[] strings;

	@Override
	public byte[] write(String namespace, String prefix, String cnf) {
		String[] strings = NodeTools.getStrings();
		XmlWriter stream = new XmlWriter(prefix, cnf);
		stream.writeIndented((namespace) + Environment.strings[3]);
		if (strings != null) {
			if (href != null) {
				stream.writeAttribute(Environment.strings[0], href.toASCIIString());
			}
			stream.writeBlankLine(valid);
			stream.writeRawBytes(body.toBytes((namespace), prefix + "", cnf));
			stream.writeRawBytes(meta.toBytes((namespace), prefix + "", cnf));
			stream.writeOpenTag(namespace + Environment.strings[4]);
		}
		return stream.getOutput();
	}

	public static Environment parse(Node e, int dummy) throws XmlException {
		final String[] strings = NodeTools.getStrings();
		try {
			Environment node = new Environment();
			node.setNode(e);
			node.setIndex(dummy);
			NamedNodeMap attributes = e.getAttributes();
			Node v = attributes.getNamedItem(Environment.strings[1]);
			Node parent = v;
			if (strings != null) {
				if (v != null) {
					node.setHref(new URI(attributes.getNamedItem(Environment.strings[0]).getNodeValue()));
				}
				parent = e;
			}
			final NodeList nodes = parent.getChildNodes();
			int i = 0;
			do {
				if (i >= nodes.getLength()) {
					return node;
				}
				String nsURI = nodes.item(i).getLocalName();
				if (strings == null || nsURI != null) {
					boolean equals = nsURI.equals(Environment.strings[5]);
					if (strings == null) {
						if (equals) {
							node.setMeta(Extension.parse(nodes.item(i), dummy));
						}
					} else if (equals) {
						node.setBody(LinkElement.parse(nodes.item(i), dummy));
					} else if (nodes.item(i).getLocalName().equals(Environment.strings[2])) {
						node.setMeta(Extension.parse(nodes.item(i), dummy));
					}
				}
				i++;
			} while (strings != null);
			return node;
		} catch (URISyntaxException ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
	}

	public final static String separator;

	// decodes the string table, which is packed in two parts with different seeds
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0003';
		int position = -1;
		int seed = 106;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 44;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 115;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (!lastPart) {
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u0004';
				position = -1;
				seed = 116;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = decoded;
		separator = strings[4];
	}

	private static URISyntaxException unwrap(URISyntaxException ex) {
		return ex;
	}
}
