package pl.com.galmelix.xml.tasks.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class DataObjectParser extends DataObject {
	public static String elementName2;
	private static final String[] elementNames;

	static {
		// element names are stored as length-prefixed, xor-encoded chunks in two parts
		String[] names = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		int key = 121;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 14;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 70;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();

			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0003';
			pos = -1;
			key = 33;
			secondPart = true;
		}
		elementNames = names;
		elementName2 = elementNames[4];
	}

	public byte[] encode(String namespace, String prefix) {
		return encodeXML(elementName2, namespace, prefix);
	}

	public static DataObjectParser parse(Node node) throws Exception {
		DataObjectParser parsed = new DataObjectParser();
		parsed.setNode(node);
		NodeList childNodes = node.getChildNodes();
		String prefix = ContentBase.getPrefix();

		// child elements are only read when no prefix is set; reading stops at the first URI or binary content
		if (prefix == null) {
			for (int index = 0; index < childNodes.getLength(); ++index) {
				String localName = childNodes.item(index).getLocalName();
				if (localName == null) {
					continue;
				}

				if (localName.equals(elementNames[3])) {
					URI uri = URI.decode(childNodes.item(index));
					parsed.setURI(uri);
					break;
				}

				if (localName.equals(elementNames[2])) {
					Base64Binary binary = Base64Binary.decode(childNodes.item(index));
					parsed.setBase64Binary(binary);
					break;
				}
			}
		}

		if (childNodes.getLength() == 0) {
			throw new Exception(elementNames[1] + elementName2 + elementNames[0]);
		} else {
			return parsed;
		}
	}

}
