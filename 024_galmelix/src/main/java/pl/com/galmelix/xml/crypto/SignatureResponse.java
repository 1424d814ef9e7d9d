/*
 * Models an XML element with optional TableElement and KeyInfo children and converts it to and
 * from XML. digest writes a prefixed start, the children's bytes and a closing tag named TAG
 * through an XmlWriter. parse fills a new instance from a DOM node's children. Both methods
 * consult RuntimeFlags.primaryFlag(), which decides whether the TableElement child is written and
 * whether children are read at all. Tag names and the error message come from a string table
 * decoded at class load.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureResponse extends XmlNodeBase {
	public static final String TAG;
	private TableElement transform = null;
	private KeyInfo keyInfo = null;

	private static final String[] strings;
	// Decodes the string table: two encoded blocks, each a sequence of
	// length-prefixed chunks XOR-ed with a block key and a 7-entry table.
	static {
		String[] string = new String[5];
		int count = 0;
		String data = "";
		int key = 5;
		int chunkLength = 11;
		int pos = 0;
		boolean secondBlock = false;
		while (true) {
			char[] c = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 34;
				}
				// For example, key 5 at k=0 takes mask 113, so the char is XOR-ed with 5 ^ 113 =
				// 116.
				c[k] = (char) (c[k] ^ (key ^ mask));
				k++;
			} while (k < c.length);
			string[count++] = new String(c).intern();
			pos += chunkLength;
			if (pos < data.length()) {
				chunkLength = data.charAt(pos);
				pos++;
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			data = "";
			key = 127;
			chunkLength = 5;
			pos = 0;
		}
		strings = string;
		// The closing tag that digest writes.
		TAG = strings[1];
	}

	public byte[] digest(String prefix, String nsDeclarations) {
		XmlWriter writer = new XmlWriter(prefix, nsDeclarations);
		int i = RuntimeFlags.primaryFlag();
		writer.writePrefixed(strings[4], valid);
		if (i != 0) {
			// The transform is written only when the flag is non-zero, while keyInfo below is
			// written whatever the flag.
			if (this.transform != null)
				writer.writeRawBytes(this.transform.getBytes(prefix + "", nsDeclarations));
		}
		if (this.keyInfo != null)
			writer.writeRawBytes(this.keyInfo.toBytes(prefix + "", nsDeclarations));
		writer.writeOpenTag(strings[1]);

		return writer.getOutput();
	}

	public static SignatureResponse parse(Node node) throws XmlException {
		int i = RuntimeFlags.primaryFlag();
		SignatureResponse result = new SignatureResponse();
		// The node is attached before scanning, even if the childless check later throws.
		result.setNode(node);
		NodeList childs = node.getChildNodes();
		if (i != 0) {
			// A repeated child tag overwrites the earlier value, because each setter replaces its
			// field.
			for (int j = 0; j < childs.getLength(); j++) {
				String tag = childs.item(j).getLocalName();
				if (tag == null)
					continue;
				if (tag.equals(strings[3])) {
					result.setTransform(TableElement.fromNode(childs.item(j)));
				} else if (tag.equals(strings[0])) {
					result.setKeyInfo(KeyInfo.parse(childs.item(j)));
				}
			}
		}
		// This check runs after the scan and whatever the flag, so a node without children always
		// throws the table's message.
		if (childs.getLength() == 0)
			throw passThrough(new XmlException(strings[2]));
		return result;
	}

	public TableElement getTransform() {
		return this.transform;
	}

	public void setTransform(TableElement transform) {
		this.transform = transform;
	}

	public KeyInfo getKeyInfo() {
		return this.keyInfo;
	}

	public void setKeyInfo(KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}

	/**
	 * Returns its argument unchanged; parse throws the result.
	 */
	private static XmlException passThrough(XmlException exception) {
		return exception;
	}

}
