package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class OCSPUpdateTime extends TransformBase {

	private static final String[] strings;
	public static final String tagName;
	// Decodes the XOR-obfuscated string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000e';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 2;
						break;
					case 1:
						key = 34;
						break;
					case 2:
						key = 103;
						break;
					case 3:
						key = 45;
						break;
					case 4:
						key = 32;
						break;
					case 5:
						key = 28;
						break;
					default:
						key = 20;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (118 ^ key));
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
		tagName = strings[2];

	}
	public OCSPUpdateTime() {
		super();
	}

	public OCSPUpdateTime(String value) {
		super();
		this.value = value;
	}

	public static OCSPUpdateTime decode (org.w3c.dom.Node node) throws XmlException {
		boolean disabled = DataObject.isDisabled();
		if (! (node.getLocalName().equals(strings[0]))) throw new XmlException(strings[1]);
		OCSPUpdateTime el = new OCSPUpdateTime();
		el.setNode(node);
		org.w3c.dom.Node n = node.getChildNodes().item(0);
		if (disabled  ||  n == null) {
			el.setValue("");
		} else {
			el.setValue(XmlSerializer.passThrough(n.getNodeValue()));
		}
		return el;
	}

	
	public byte[] encodeXML( String encVersion, String encoding) {
		return build(tagName, encVersion, encoding);
	}
}
