package pl.com.galmelix.xml.elements;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.ChildElementParser;

public class Link extends XmlNodeBase {
	public static String tagName;
	private ChildElementParser meta = null;
	private Extras payload = null;
	private URI uri = null;

	public ChildElementParser getMeta() {
		return meta;
	}

	public void setMeta(ChildElementParser x) {
		meta = x;
	}

	public Extras getPayload() {
		return payload;
	}

	public void setPayload(Extras x) {
		payload = x;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI x) {
		uri = x;
	}

	public byte[] toXml(String indent, String nl) {
		int i = Envelope.checkFlag();
		XmlWriter writer = new XmlWriter(indent, nl);

		writer.writeIndented(tagName);
		if (i != 0) {
			if (uri != null) {
				writer.writeAttribute(strings[2],
				                      uri.toASCIIString());
			}

			writer.writeBlankLine(valid);
			writer.writeRawBytes(meta.toXml(indent + "", nl));
			writer.writeRawBytes(payload.toXml(indent + "", nl));
			writer.writeOpenTag(tagName);
		}
		return writer.getOutput();
	}

	public static Link parse(Node node)
	throws XmlException {
		int i = Envelope.checkFlag();
		try {
			Link link = new Link();
			link.setNode(node);
			NamedNodeMap map = node.getAttributes();
			Node source = map.getNamedItem(strings[0]);
			if (i != 0) {
				if (source != null) {
					link.setUri(new URI(map.getNamedItem(strings[0]).getNodeValue()));
				}
				source = node;
			}

			NodeList children = source.getChildNodes();
			int index = 0;
			do {
				if (index >= children.getLength()) {
					return link;
				}
				String localName = children.item(index).getLocalName();
				boolean matches;
				if (i == 0) {
					matches = localName.equals(strings[1]);
				} else {
					if (localName == null) {
						++index;
						continue;
					}
					localName = children.item(index).getLocalName();
					if (localName.equals(strings[1])) {
						ChildElementParser parsedMeta = ChildElementParser.parse(children.item(index));
						link.setMeta(parsedMeta);
						++index;
						continue;
					}
					matches = children.item(index).getLocalName().equals(Extras.tagName);
				}
				if (matches) {
					Extras parsedPayload = Extras.parse(children.item(index));
					link.setPayload(parsedPayload);
				}
				++index;
			} while (i != 0);
			return link;
		} catch (Exception x) {
			throw new XmlException(new StringBuilder().append(strings[4]).append(tagName).append(strings[3]).toString());
		}
	}

	private static final String strings[];

	// decodes the length-prefixed, XOR-masked string table
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = '\u0003';
		int key = 100;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			++pos;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 54;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 11;
						break;
					default:
						mask = 63;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				++index;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u0018';
			key = 89;
			lastBlock = true;
			pos = -1;
		}
		strings = decoded;
		tagName = strings[5];
	}
}
