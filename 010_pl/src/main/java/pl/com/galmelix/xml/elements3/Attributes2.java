package pl.com.galmelix.xml.elements3;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Attributes2 extends XmlNodeBase {

	public final static String tagName;

	private HashMap<String, String> values = new HashMap<String, String>();

	public HashMap<String, String> getValues() {
		return values;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}

	public static Attributes2 parse(Node node) throws Exception {
		{
			if (!node.getLocalName().equals(strings[3])) {
				throw (new XmlException(strings[1]));
			}
		}
		{
			Attributes2 attrs = (new Attributes2());
			{
				HashMap<String, String> _qc_apply = (new HashMap<String, String>());
				NodeList nodeList = node.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); ++i) {
					{
						Node itemNode = nodeList.item(i);

						if (itemNode.getLocalName() == null) {
							continue;
						}

						if (itemNode.getLocalName().equals(strings[0])) {
							{
								Attribute2 attr = Attribute2.parse(itemNode);
								_qc_apply.put(attr.getKey(), attr.getValue());
							}

						}
					}
				}
				attrs.setValues(_qc_apply);
			}
			return (attrs);
		}
	}

	static private final String[] strings;

	// The string table is stored encoded as two blocks of length-prefixed chunks.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0004';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), 94);
			if ((pos += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		data = "";
		dataLength = data.length();
		chunkLength = '\u0012';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), 84);
			if ((pos += chunkLength) >= dataLength) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		strings = decoded;
		tagName = decoded[2];
	}

	static private String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int j = 0;
		do {
			int mask;
			switch (j % 7) {
			case 0:
				mask = 108;
				break;
			case 1:
				mask = 58;
				break;
			case 2:
				mask = 39;
				break;
			case 3:
				mask = 52;
				break;
			case 4:
				mask = 108;
				break;
			case 5:
				mask = 121;
				break;
			default:
				mask = 32;
				break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
			j++;
		} while (j < chars.length);

		return (new String(chars)).intern();
	}

}
