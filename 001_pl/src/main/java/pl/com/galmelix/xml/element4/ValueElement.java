/*
 * Models a single element that holds one text value, building envelopes through
 * AbstractEnvelopeSealer. read accepts only a node whose local name equals elementName. It takes
 * the value from the node's first child, passes it through XmlSerializer.passThrough, and stores
 * it. The three-argument buildEnvelope delegates to the inherited four-argument overload, fixing
 * its second argument to the third decoded string.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class ValueElement extends AbstractEnvelopeSealer {

	public static final String elementName;
	private static final String[] strings;

	// decodes the string table; every chunk after the first starts with its length
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int total = data.length();
		int chunk = 22;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			boolean check = chars.length > 1;
			while (!check || j < chars.length) {
				int key;
				switch (j % 7) {
					case 0:
						key = 11;
						break;
					case 1:
						key = 69;
						break;
					case 2:
						key = 90;
						break;
					case 3:
						key = 60;
						break;
					case 4:
						key = 52;
						break;
					case 5:
						key = 120;
						break;
					default:
						key = 89;
						break;
				}
				// The seven-entry key cycle is picked by position modulo 7, and each key is
				// combined with a fixed operand before the XOR.
				chars[j] = (char) (chars[j] ^ (55 ^ key));
				j++;
				check = true;
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunk) >= total) {
				break;
			}
			chunk = data.charAt(pos);
		}
		strings = decoded;
		// Entry 0 is the only local name read accepts, entry 1 is the error message for any other
		// name, and entry 2 is the fixed envelope argument.
		elementName = strings[0];
	}


	public ValueElement() {
		super();
	}

	@Override
	public byte[] buildEnvelope(String charset, String wseNamespace, String actor) {
		// The caller's charset, namespace and actor are passed through unchanged; only the
		// inserted second argument is supplied here.
		return buildEnvelope(charset, strings[2], wseNamespace, actor);
	}

	public static ValueElement read(Node node, int index) throws XmlEngineException {
		// The match is case-sensitive and checks only the local name, so a node with any namespace
		// prefix passes if its local name matches.
		if (!node.getLocalName().equals(strings[0]))
			throw new XmlEngineException(strings[1]);
		// construct class
		ValueElement obtain = new ValueElement();
		obtain.setNode(node);
		obtain.setIndex(index);
		// The node must have at least one child, because item(0) returns null when there are none.
		// Only the first child's value is read, so any later siblings are ignored.
		obtain.setValue(XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue()));
		return obtain;
	}

}
