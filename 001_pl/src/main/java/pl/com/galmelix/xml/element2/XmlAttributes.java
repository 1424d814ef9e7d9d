package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;

public class XmlAttributes extends NodeBase {
	private static final long serialVersionUID = 1L;

	private URI uri = null;

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public URI getUri() {
		return uri;
	}

	private HashMap<String, String> attributes = new HashMap<String, String>();

	public void putAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public static XmlAttributes parse(Node node) throws XmlEngineException {
		XmlAttributes ret = new XmlAttributes();
		ret.setNode(node);
		try {
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				if (attrs.item(i).getLocalName().equals(strings[0])) {
					ret.setUri(new URI(attrs.item(i).getNodeValue()));
				}
			}
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				String localName = children.item(i).getLocalName();
				// nodes without a local name (e.g. text) are skipped
				if (localName == null) {
					continue;
				}
				if (localName.equals(strings[2])) {
					parseAttributes(children.item(i), ret);
				}
			}
			return ret;
		} catch (Exception e) {
			throw new XmlEngineException(e.getMessage(), e.getCause());
		}
	}

	private static void parseAttributes(Node tag, XmlAttributes ret) {
		Node currentTag = tag;
		String attrName = null;
		String value = null;
		NamedNodeMap attrs = currentTag.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.item(i).getLocalName().equals(strings[1])) {
				attrName = attrs.item(i).getNodeValue();
			} else if (attrs.item(i).getLocalName().equals(strings[4])) {
				value = attrs.item(i).getNodeValue();
			}
		}
		ret.putAttribute(attrName, value);
	}

	public static final String namespace;
	public static final String prefix;
	private static final String[] strings;

	// decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked
	static {
		String[] decoded = new String[6];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 42;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 50;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0005';
			position = -1;
			key = 71;
			lastBlock = true;
		}
		strings = decoded;
		namespace = strings[3];
		prefix = strings[5];
	}
}
