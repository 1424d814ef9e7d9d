package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ElementValue extends BaseXmlProcessor {

	private static final String[] keywordTable;

	// Decodes an encoded block of length-prefixed chunks into the keyword table.
	static {
		String[] table = new String[3];
		int count = 0;
		String block = "";
		int blockLength = block.length();
		int chunkLength = '\u000b';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 66;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 9;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (21 ^ mask));
				idx++;
			} while (idx < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= blockLength) {
				break;
			}
			chunkLength = block.charAt(pos);
		}
		keywordTable = table;
		defaultLabel = keywordTable[2];
	}

	public byte[] toBytes(String enc, String eol) {
		return buildSignature(keywordTable[2],enc,eol);
	}

	public ElementValue (){}

	public ElementValue (String key) {
		keyName = key;
	}

	public static ElementValue fromNode(Node node) throws Exception {
		String[] flags = Defaults.getFlags();
		if (node.getLocalName().equals(keywordTable[0])) {
			final ElementValue item = new ElementValue();
			item.setNode(node);
			final Node kind = node.getChildNodes().item(0);
			if (flags == null && kind!=null) {
				item.setKeyName(XmlSerializer.passThrough(kind.getNodeValue()));
			} else {
				item.setKeyName("");
			}

			return item;
		} else {
			throw new Exception(keywordTable[1]);
		}
	}

	public static final String defaultLabel;

}
