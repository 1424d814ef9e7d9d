/*
 * Builds an entry from a DOM element: its first child's node value becomes the value, and an
 * optional attribute, lower-cased, becomes the type. The attribute name and the error message come
 * from a two-slot string table built once at class load by XOR-decoding segments of a data string.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class XmlEntry extends NodeHolder {
	
	private String type = "";
	
	private String value;
	
	private final static String[] strings;

	static {
		String[] decoded = new String[2];
		int string_i = 0;
		// --- string table ---
		String encryptionData = "";
		int encryptionKeyLength = 7;
		// --- decoding routine ---
		int checkSum = 53;
		int initialPosition = -1;
		int rawStringLength = encryptionData.length();
		// The first segment's length is fixed here; each later segment's length is read from the
		// character just before it.
		char rawStringB = '\b';
		while (true) {
			initialPosition++;
			String rawString = encryptionData.substring(
				initialPosition, initialPosition + rawStringB);
			// --- decrypting routine ---
			char rawDataArray[] = rawString.toCharArray();
			int rawDataArrayLength = rawDataArray.length;
			int keyIndex = 0;
			// parts of at most one character are decoded before the length check
			boolean decodeFirst = rawDataArrayLength <= 1;
			while (decodeFirst || rawDataArrayLength > keyIndex) {
				// Each char is XORed with the checksum and a key value picked by keyIndex modulo
				// 7, e.g. index 8 gives 8 % 7 = 1, so 53 ^ 13 = 56.
				rawDataArray[keyIndex] = (char)
				(rawDataArray[keyIndex] ^ (checkSum ^
				(((keyIndex % encryptionKeyLength) == 0) ? 64 :
				(((keyIndex % encryptionKeyLength) == 1) ? 13 :
				(((keyIndex % encryptionKeyLength) == 2) ? 10 :
				(((keyIndex % encryptionKeyLength) == 3) ? 8 :
				(((keyIndex % encryptionKeyLength) == 4) ? 49 :
				(((keyIndex % encryptionKeyLength) == 5) ? 20 : 24))))))
				));
				keyIndex++;
				decodeFirst = false;
			}
			decoded[string_i++] = (new String(rawDataArray)).intern();
			initialPosition += rawStringB;
			if (initialPosition < rawStringLength) {
				rawStringB = encryptionData.charAt(initialPosition);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public XmlEntry() {
		super();
	}
	
	public static XmlEntry fromNode(Node node) throws Exception {
		// Only nodes with a local name are accepted; any other node raises XmlException.
		if (node.getLocalName() != null) {
			XmlEntry entry = new XmlEntry();
			Node typeAttribute =
				node.getAttributes().getNamedItem(strings[0]);
			// Requires at least one child node.
			String name = node.getChildNodes().item(0).getNodeValue();
			entry.setValue(name);
			// Without the attribute the type keeps its empty-string default.
			if (typeAttribute != null) {
				entry.setType(typeAttribute.getNodeValue().toLowerCase());
			}
			return entry;
		} else {
			throw new XmlException(strings[1]);
		}
	}
}
