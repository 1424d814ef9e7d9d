/*
 * Wraps one element whose text is kept as a single string value, and converts it between a DOM
 * node and XML bytes. Its static block fills a three-entry string table used for the tag name and
 * the decode error message.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class Page extends TransformBase {
	private static final String[] strings;
	public static final String tagName;
	// Decodes the XOR-obfuscated string table.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '!';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 36;
						break;
					case 1:
						key = 4;
						break;
					case 2:
						key = 2;
						break;
					case 3:
						key = 16;
						break;
					case 4:
						key = 57;
						break;
					case 5:
						key = 64;
						break;
					default:
						key = 65;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (117 ^ key));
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
		tagName = strings[1];
	}



	public Page() {
		super();
	}
	public Page(String value) {
		super();
		this.value = value;
	}

	/**
	 * The name check runs first and throws on a mismatch. The value comes only from the first
	 * child, passed through XmlSerializer.passThrough. It is empty when DataObject.isEnabled() is
	 * false or the element has no children.
	 */
	public static Page decode (org.w3c.dom.Node node) throws XmlException {
		boolean enabled = DataObject.isEnabled();
		if (!(node.getLocalName().equals(strings[2]) )) throw new XmlException(strings[0]);
		Page el = new Page();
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
		// Delegates to TransformBase.build with tagName, which the static block set to strings[1].
		return build(tagName, encVersion, encoding);
	}
}
