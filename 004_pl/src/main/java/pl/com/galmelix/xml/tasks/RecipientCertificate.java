package pl.com.galmelix.xml.tasks;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class RecipientCertificate extends pl.com.galmelix.xml.tasks.DataObject {
	public static final String tagName;
	private static final String[] strings;

	public byte[] encodeXML(String qualifiedName, String nsURI) {
		return this.encodeXML(strings[0], qualifiedName, nsURI);
	}

	public static RecipientCertificate decode(Node nodeToDecode)
			throws XmlException {
		RecipientCertificate returnValue = new RecipientCertificate();
		boolean enabled = isEnabled();
		returnValue.setNode(nodeToDecode);
		NodeList childNodes = nodeToDecode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (!enabled) {
				break;
			}
			String localName = childNodes.item(i).getLocalName();
			// Nodes without a local name (text, comments) are skipped
			if (localName == null) {
				continue;
			}

			// Only the first URI or Base64Binary child is taken
			try {
				if (localName.equals(strings[9])) {
					URI rawCert = URI.decode(childNodes.item(i));
					rawCert.setValue(URLEncoder.encode(rawCert
							.getValue(), strings[7]).replaceAll(strings[4], "")
							.replaceAll(strings[3], "").replaceAll(
									strings[6], "").replaceAll(strings[10], "")
							.replaceAll(strings[8], "").replaceAll(strings[11],
									""));

					returnValue.setURI(rawCert);
					break;
				}
			} catch (Exception ex) {
				throw new XmlException(ex.getMessage(), ex);
			}
			if (localName.equals(strings[1])) {
				Base64Binary rawCert = Base64Binary.decode(childNodes
						.item(i));
				returnValue.setBase64Binary(rawCert);
				break;
			}
		}

		if (childNodes.getLength() == 0)
			throw new XmlException(strings[5]);
		return returnValue;
	}

	static {
		// The string table is stored in two blocks of length-prefixed chunks,
		// each chunk XOR-masked with the block's seed
		String[] returnedString = new String[12];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = '\u0014';
		int offset = -1;
		int seed = 118;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] charArray = packed.substring(offset, offset + chunkLength)
					.toCharArray();
			int keyIndex = 0;
			do {
				int mask;
				switch (keyIndex % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 38;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 8;
					break;
				}
				charArray[keyIndex] = (char) (charArray[keyIndex] ^ (seed ^ mask));
				keyIndex++;
			} while (keyIndex < charArray.length);
			returnedString[count++] = new String(charArray).intern();
			offset += chunkLength;
			if (offset < length) {
				chunkLength = packed.charAt(offset);
			} else if (!secondBlock) {
				packed = "";
				length = packed.length();
				chunkLength = '\u0003';
				offset = -1;
				seed = 125;
				secondBlock = true;
			} else {
				break;
			}
		}
		strings = returnedString;
		tagName = strings[2];
	}
}
