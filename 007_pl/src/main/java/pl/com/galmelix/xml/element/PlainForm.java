package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class PlainForm extends BaseElement {
	public static final String name;

	public byte[] encode(String password, String credentials) {
		return build(strings[0], password, credentials);
	}

	public static PlainForm fromNode(Node node) throws XmlException {
		PlainForm form = new PlainForm();
		form.readNode(node);
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); ++i) {
			String localName = list.item(i).getLocalName();
			// text and other non-element nodes have no local name
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[2])) {
				ResourceLocation remoteAddress = ResourceLocation.parse(list.item(i));
				form.addLocation(remoteAddress);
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
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 18;
		int position = -1;
		int key = 106;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// each char is XOR-ed with the key and a rotating mask
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 113; break;
					case 1: mask = 8; break;
					case 2: mask = 52; break;
					case 3: mask = 123; break;
					case 4: mask = 118; break;
					case 5: mask = 63; break;
					default: mask = 65; break;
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
			packedLength = ""
					.length();
			chunkLength = 12;
			position = -1;
			key = 63;
			secondPart = true;
		}
		strings = decoded;
		name = strings[1];
	}
}
