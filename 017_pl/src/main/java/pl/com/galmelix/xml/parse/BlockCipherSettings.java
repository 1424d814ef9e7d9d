package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class BlockCipherSettings extends SignerBase {
	
	public static final String transform = decode("");

	private static final String blockContentElement = decode("");

	public byte[] encode(String prefix, String XMLData) {
		return encode(transform, prefix, XMLData);
	}

	public static BlockCipherSettings parse(Node node) throws XmlException {
		BlockCipherSettings bcs = new BlockCipherSettings();
		bcs.setNode(node);
		NodeList cl = node.getChildNodes();
		int length = cl.getLength();
		for (int i = 0; i < cl.getLength(); i++) {
			if (cl.item(i).getLocalName() != null
					&& cl.item(i).getLocalName().equals(blockContentElement))
				bcs.setEncryptor(ResourceElement.parseResource(cl.item(i)));
			
		}
		if (length == 0) {
			throw new XmlException(errorMessage);
		}
		return bcs;
	}

	private static final String errorMessage = decode("");

	// Restores an obfuscated string constant.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 23;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 51;
				break;
			default:
				key = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
