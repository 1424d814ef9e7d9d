package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class XMLDSigTransforms extends DataObject {

	public static final String NAMESPACE;
	private static final String[] STRINGS;

	// Decodes the obfuscated string table.
	static {
		String[] strings = new String[5];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0011';
		int pos = -1;

		while (true) {
			pos++;
			strings[count++] = decodeChunk(data.substring(pos, pos + chunkLength), 59);
			pos += chunkLength;
			if (pos >= length) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		data = "";
		length = "".length();
		chunkLength = '\u0003';
		pos = -1;

		while (true) {
			pos++;
			strings[count++] = decodeChunk(data.substring(pos, pos + chunkLength), 53);
			pos += chunkLength;
			if (pos >= length) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		STRINGS = strings;
		NAMESPACE = XMLDSigTransforms.STRINGS[0];
	}

	public XMLDSigTransforms() {
		super();
	}

	public byte[] encodeXML(String encoding, String headers) {
		return encodeXML(XMLDSigTransforms.STRINGS[2], encoding, headers);
	}

	public static XMLDSigTransforms decode(Node node) throws XmlException {
		XMLDSigTransforms transforms = new XMLDSigTransforms();
		transforms.setNode(node);
		NodeList childNodes = node.getChildNodes();
		int i = 0;

		// Only the first URI or Base64Binary child is taken.
		while (i < childNodes.getLength()) {
			String localName = childNodes.item(i).getLocalName();
			if (localName != null) {
				if (localName.equals(XMLDSigTransforms.STRINGS[3])) {
					Node child = childNodes.item(i);
					transforms.setURI(URI.decode(child));
					break;
				} else if (childNodes.item(i).getLocalName().equals(XMLDSigTransforms.STRINGS[4])) {
					Node child = childNodes.item(i);
					transforms.setBase64Binary(Base64Binary.decode(child));
					break;
				}
			}

			i++;
		}

		if (childNodes.getLength() == 0) {
			throw new XmlException(XMLDSigTransforms.STRINGS[1]);
		} else {
			return transforms;
		}
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int k = 0;
		do {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 85;
				break;
			case 1:
				mask = 15;
				break;
			case 2:
				mask = 74;
				break;
			case 3:
				mask = 94;
				break;
			case 4:
				mask = 1;
				break;
			case 5:
				mask = 2;
				break;
			default:
				mask = 15;
				break;
			}
			chars[k] = (char) (chars[k] ^ (key ^ mask));
			k++;
		} while (k < chars.length);
		return new String(chars).intern();
	}
}
