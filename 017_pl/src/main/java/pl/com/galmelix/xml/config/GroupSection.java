package pl.com.galmelix.xml.config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element2.SignerBase;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.element2.BinaryResource;

public class GroupSection extends SignerBase {
	public static String tag;
	private final static String names[];

	// element names are stored masked and unmasked on class load
	static {
		names = new String[] { unmask(mask("")), unmask(mask("")), unmask(mask("")), unmask(mask("")) };
		tag = unmask(mask(""));
	}

	public byte[] toBytes(String privateKeyStr,String signer) {
		return buildMessage(tag,privateKeyStr,signer);
	}

	public static GroupSection parseGroup(Node node) throws Exception {
		int flag = getSessionKey() != null ? 1 : 0;
		GroupSection section = new GroupSection();
		section.setNode(node);
		NodeList nodeList = node.getChildNodes();
		// a non-zero state skips the children; otherwise parsing stops at the first known child
		if (flag == 0) {
			for (int i = 0; i < nodeList.getLength();i++) {
				String localName = nodeList.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(names[3])) {
					section.setEncryptor(ResourceElement.parseResource(nodeList.item(i)));
					break;
				}
				if (localName.equals(names[1])) {
					section.setSigner(BinaryResource.fromNode(nodeList.item(i)));
					break;
				}
			}
		}
		if (nodeList.getLength()==0) throw new Exception(names[2]+tag+names[0]);
		return section;
	}

	private static char[] mask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x40;
		}
		return chars;
	}

	private static String unmask(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 36;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 64;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
