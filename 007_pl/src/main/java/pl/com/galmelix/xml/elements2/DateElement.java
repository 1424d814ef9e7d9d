package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class DateElement extends BaseXmlProcessor {

	public static final String elementName;
	private static final String[] names;
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// the data holds the encoded strings, each later one preceded by its length
		int chunk = '\u0004';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunk), 50);
			if ((pos += chunk) >= dataLength) {
				break;
			}
			chunk = data.charAt(pos);
		}
		names = decoded;
		elementName = names[1];
	}
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int n = 0;
		do {
			int mask;
			switch (n % 7) {
				case 0: mask = 33; break;
				case 1: mask = 67; break;
				case 2: mask = 100; break;
				case 3: mask = 28; break;
				case 4: mask = 90; break;
				case 5: mask = 63; break;
				default: mask = 84; break;
			}
			chars[n] = (char) (chars[n] ^ (key ^ mask));
			n++;
		} while (n < chars.length);
		return new String(chars).intern();
	}
	@Override
	public byte[] buildSignature(String elementPath, String lastElementName, String keyName) {
		return buildSignatureWithPrefix(elementPath, names[1], lastElementName, keyName);
	}
	public static DateElement fromNode(Node node, int nodeIndex) throws XmlException {
		final XmlNodeBase[] registry = BinaryElement.getRegistry();
		if(node.getLocalName().equals((names[0]))) {
			DateElement t = new DateElement();
			t.setNode(node);
			t.setPosition(nodeIndex);
			Node n = node.getChildNodes().item(0);
			if(registry!=null) { return t; }
			if(n!=null) { t.setKeyName(n.getNodeValue()!=null? XmlSerializer.passThrough(n.getNodeValue()):""); }
			else { t.setKeyName(""); }
			return t;
		}
		throw new XmlException(names[2]);
	}
}
