package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class OCSPVersion extends TransformBase {

	private static final String[] strings;
	public static final String tagName;
	// Decodes the XOR-obfuscated string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000b';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 92;
						break;
					case 1:
						key = 84;
						break;
					case 2:
						key = 75;
						break;
					case 3:
						key = 79;
						break;
					case 4:
						key = 111;
						break;
					case 5:
						key = 35;
						break;
					default:
						key = 26;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (120 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		strings = decoded;
		tagName = strings[0];

	}
	public OCSPVersion() {
		super();
	}
	public OCSPVersion(String value) {
		super();
		this.value = value;
	}

	public static OCSPVersion decode (org.w3c.dom.Node node) throws XmlException {
		boolean enabled = DataObject.isEnabled();
		if (! (node.getLocalName().equals(strings[0]))) throw new XmlException(strings[2]);
		OCSPVersion el = new OCSPVersion();
		el.setNode(node);
		org.w3c.dom.Node n = node.getChildNodes().item(0);
		if (!enabled  ||  n == null) {
			el.setValue("");
		} else {
			el.setValue(XmlSerializer.passThrough(n.getNodeValue()));
		}
		return el;
	}
	

	public byte[] encodeXML( String encVersion, String encoding) {
		return build(strings[1], encVersion, encoding);
	}
}
