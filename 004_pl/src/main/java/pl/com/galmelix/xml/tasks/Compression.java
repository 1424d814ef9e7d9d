package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.document.TransformBase;

public class Compression extends TransformBase {

	private boolean flag = false;

	public static final String typeName;
	private static final String[] strings;
	static {
		// decodes the string table from two encoded blocks
		String[] decoded = new String[5];
		int mark = 0;
		String str = "";
		int stringLen = "".length();
		char lenLimit = '\u0005';
		int splitIdx = -1;
		int salt = 22;
		boolean lastBlock = false;
		while (true) {
			splitIdx++;
			char[] splitArray = str.substring(splitIdx, splitIdx + lenLimit)
					.toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 13;
					break;
				case 4:
					key = 14;
					break;
				case 5:
					key = 70;
					break;
				default:
					key = 113;
					break;
				}
				splitArray[i] = (char) (splitArray[i] ^ (salt ^ key));
				i++;
			} while (i < splitArray.length);
			decoded[mark++] = new String(splitArray).intern();
			if ((splitIdx += lenLimit) < stringLen) {
				lenLimit = str.charAt(splitIdx);
				continue;
			}
			if (lastBlock) {
				break;
			}
			str = "";
			stringLen = "".length();
			lenLimit = '(';
			splitIdx = -1;
			salt = 79;
			lastBlock = true;
		}
		strings = decoded;
		typeName = strings[2];
	}

	public Compression() {
	}

	public boolean isTrue() {
		return flag;
	}

	public byte[] encodeXML(String rootPrefix, String defaultNs) {
		return build(strings[2], rootPrefix, defaultNs);
	}

	public static Compression decode(Node node) throws XmlException {
		boolean enabled = DataObject.isEnabled();
		if (node.getLocalName().equals(strings[4])) {
			Compression compression = new Compression();
			compression.setNode(node);
			Node item1 = node.getChildNodes().item(0);
			if (enabled && item1 == null) {
				compression.setValue(strings[0]);
				return compression;
			}
			String text = XmlSerializer.passThrough(item1.getNodeValue());
			if (enabled) {
				compression.setValue(text);
				if (text.equalsIgnoreCase(strings[1])) {
					compression.flag = true;
				} else {
					compression.flag = false;
				}
				return compression;
			}
			compression.flag = false;
			compression.setValue(strings[0]);
			return compression;
		}
		throw new XmlException(strings[3]);
	}
}
