package pl.com.galmelix.xml.element;

import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class UrlEncodedForm extends BaseElement {
	public static final String name;

	public byte[] encode(String password, String credentials) {
		return build(strings[11], password, credentials);
	}

	public static UrlEncodedForm fromNode(Node node) throws XmlException {
		UrlEncodedForm form = new UrlEncodedForm();
		form.readNode(node);
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); ++i) {
			String localName = list.item(i).getLocalName();
			// text and other non-element nodes have no local name
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[1])) {
				try {
					ResourceLocation remoteAddress = ResourceLocation.parse(list.item(i));
					remoteAddress.setKeyName(URLEncoder.encode(remoteAddress.getLocation(), strings[9])
							.replaceAll(strings[2], "")
							.replaceAll(strings[0], "")
							.replaceAll(strings[8], "")
							.replaceAll(strings[7], "")
							.replaceAll(strings[5], "")
							.replaceAll(strings[10], ""));
					form.addLocation(remoteAddress);
				} catch (Exception e) {
					throw new XmlException(e.getMessage(), e);
				}
				// only the first recognised child is taken
				break;
			} else if (localName.equals(strings[3])) {
				BinaryDataElement coded = BinaryDataElement.parse(list.item(i));
				form.addData(coded);
				break;
			}
		}

		if (list.getLength() == 0) {
			throw new XmlException(strings[4]);
		}

		return form;
	}

	private static final String[] strings;
	static {
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 3;
		int position = -1;
		int key = 125;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// each char is XOR-ed with the key and a rotating mask
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 86; break;
					case 1: mask = 27; break;
					case 2: mask = 4; break;
					case 3: mask = 127; break;
					case 4: mask = 118; break;
					case 5: mask = 114; break;
					default: mask = 63; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = 3;
			position = -1;
			key = 109;
			secondPart = true;
		}
		strings = decoded;
		name = strings[6];
	}
}
