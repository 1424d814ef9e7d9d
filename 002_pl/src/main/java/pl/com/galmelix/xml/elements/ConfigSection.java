package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

/**
 * Element read from an XML node, holding a UriResource or an AttachmentElement child.
 */
public class ConfigSection extends AbstractMessage {

	public static final String elementName;

	private static final String[] strings;

	static {
		String __s = "";
		String[] __strings = new String[5];
		int delta = "".length();
		char deltaStep = (char)10;
		int i = 0;
		int pos = -1;
		int key = 81;
		int em = -1;
		while (true) {
			// each chunk is a length character followed by that many encoded characters
			pos++;
			char[] sub = __s.substring(pos, pos + deltaStep).toCharArray();
			int q = 0;
			do {
				char k;
				switch (q % 7) {
					case 0:k = (char)20;break;
					case 1:k = (char)15;break;
					case 2:k = (char)123;break;
					case 3:k = (char)68;break;
					case 4:k = (char)52;break;
					case 5:k = (char)111;break;
					default:k = (char)56;break;
				}
				sub[q] = (char)(sub[q] ^ (key ^ k));
				q++;
			} while (q < sub.length);
			String en = new String(sub).intern();
			__strings[i++] = en;
			pos += deltaStep;
			if (pos < delta) {
				deltaStep = __s.charAt(pos);
				continue;
			}
			if (em == 0) break;
			// first encoded block done, go on with the second one
			__s = "";
			delta = "".length();
			deltaStep = (char)39;
			pos = -1;
			key = 17;
			em = 0;
		}
		strings = __strings;
		elementName = strings[0];
	}

	/** Calls sign with this class's stored string as the first argument. */
	public byte[] toBytes(String rsa, String string) {
		return sign(strings[4], rsa, string);
	}

	/**
	 * Creates ConfigSection from XML element.
	 * Reading stops at the first recognized child element.
	 *
	 * @param configSection XML node to read
	 * @return new ConfigSection parsed from XML
	 *
	 * @throws pl.com.galmelix.xml.XmlException if the node has no child nodes
	 */
	public static ConfigSection parse(Node configSection) throws XmlException {
		ConfigSection configSection1 = new ConfigSection();
		configSection1.setNode(configSection);
		int[] keys = getKeyTable();

		NodeList list = configSection.getChildNodes();
		// a non-null key table skips reading the children
		if (keys == null) {
			for (int i = 0; i < list.getLength(); i++) {
				String name = list.item(i).getLocalName();
				if (name == null) continue;
				if (name.equals(strings[1])) {
					configSection1.setCertificateInfo(UriResource.fromNode(list.item(i)));
					break;
				}
				if (name.equals(strings[2])) {
					configSection1.setSignatureInfo(AttachmentElement.fromNode(list.item(i)));
					break;
				}
			}
		}
		if (list.getLength() == 0) {
			throw new XmlException(strings[3]);
		}

		return configSection1;
	}
}
