package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class DigestSettings extends SignerBase {

	public static final String transform = decode("");

	private static final String detailValueElement = decode("");

	private static final String blockContentElement = decode("");

	public byte[] encode(String prefix, String XMLData) {
		return encode(transform, prefix, XMLData);
	}

	public static DigestSettings parse(Node node) throws Exception {
		DigestSettings cs = new DigestSettings();
		cs.setNode(node);
		NodeList cl = node.getChildNodes();
		int length = cl.getLength();
		for (int i = 0; i < cl.getLength(); i++) {
			if (cl.item(i).getLocalName() != null) {
				if (cl.item(i).getLocalName().equals(blockContentElement))
					cs.setEncryptor(ResourceElement.parseResource(cl.item(i)));
				else if (cl.item(i).getLocalName().equals(detailValueElement))
					cs.setSigner(BinaryResource.fromNode(cl.item(i)));
			}
		}
		if (length == 0) {
			throw new Exception(errorMessage);
		}
		return cs;
	}

	private static final String errorMessage = decode("");

	// Restores an obfuscated string constant.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 117;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
