package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class MixedElement extends AbstractEnvelope {
  
	public byte[] encode(String xml, String charsetName) {
		return buildMessage(strings[2], xml, charsetName);
	}

	public static final String tagName;
	private static final String[] strings;

	// Decodes the string table: each part is XOR-ed with the part key and a seven-entry mask.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\r';
		int pos = -1;
		outer:
		while (true) {
			int key = 5;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 64;
							break;
						case 1:
							mask = 52;
							break;
						case 2:
							mask = 44;
							break;
						case 3:
							mask = 92;
							break;
						case 4:
							mask = 96;
							break;
						case 5:
							mask = 13;
							break;
						default:
							mask = 60;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < packedLength) {
							partLength = packed.charAt(pos);
							break;
						}
						strings = decoded;
						tagName = strings[0];
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < packedLength) {
							partLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = packed.length();
						partLength = '\u0003';
						pos = -1;
						break;
				}
				key = 75;
				pos++;
				part = packed.substring(pos, pos + partLength);
				stage = 0;
			}
		}
	}
	
	public static MixedElement parse(Node node) throws XmlException { MixedElement msg = new MixedElement(); boolean y = AbstractEnvelope.isDisabled();
		msg.setNode(node);
		NodeList children = node.getChildNodes();
		// Children are only read while the flag is set; the first key info or encrypted data element ends the scan.
		if (y) {
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getLocalName() == null) {
					continue;
				}
				if (children.item(i).getLocalName().equals(strings[3])) {
					UriResource keyInfo = UriResource.fromNode(children.item(i));
					msg.setKeyInfo(keyInfo);
					break;
				} else if (children.item(i).getLocalName().equals(strings[1])) {
					EncodedDataElement encData = EncodedDataElement.fromNode(children.item(i));
					msg.setEncryptedData(encData);
					break;
				}
			}
		}
		
		if (children.getLength() == 0) {
			throw new XmlException(strings[4]);
		}
		return msg;
	}

}
