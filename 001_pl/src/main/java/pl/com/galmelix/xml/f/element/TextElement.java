/*
 * Represents an XML text element whose name strings come from a table that a static block builds
 * once when the class loads. parse accepts a DOM node only if its local name matches table entry
 * 0. It binds a new element to that node and takes the first child's value through
 * XmlSerializer.passThrough. When there is no child, or Link gives no tokens, the value is empty.
 * process passes table entry 1 and its two arguments to the inherited buildEnvelope.
 */
package pl.com.galmelix.xml.f.element;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class TextElement extends AbstractEnvelopeSealer {

	public static final String elementName;

	private static final String[] fragments;
	
	static {
		// decodes the string table; the length of every further chunk is stored in front of it
		String[] decoded = new String[3];
		int count = 0;
		String element = "";
		int limit = element.length();
		char length = (char) 9;
		int check = 62;
		int look = -1;
		while (true) {
			look++;
			// Each character is XORed with check combined with one of seven constants chosen by
			// position mod 7, so the key pattern repeats every seven characters.
			char[] c = element.substring(look, look + length).toCharArray();
			for (int j = 0; j < c.length; j++) {
				switch (j % 7) {
					case 0 :
						c[j] = (char) (c[j] ^ (check ^ 71));
						break;
					case 1 :
						c[j] = (char) (c[j] ^ (check ^ 58));
						break;
					case 2 :
						c[j] = (char) (c[j] ^ (check ^ 102));
						break;
					case 3 :
						c[j] = (char) (c[j] ^ (check ^ 67));
						break;
					case 4 :
						c[j] = (char) (c[j] ^ (check ^ 42));
						break;
					case 5 :
						c[j] = (char) (c[j] ^ (check ^ 49));
						break;
					default :
						c[j] = (char) (c[j] ^ (check ^ 106));
				}
			}
			decoded[count++] = (new String(c)).intern();
			// Moves look onto the length character of the next chunk; the increment at the top of
			// the loop then steps past it.
			look += length;

			if (look < limit) {
				length = element.charAt(look);
				continue;
			}
			break;
		}
		// Only three slots exist, so a fourth chunk would throw ArrayIndexOutOfBoundsException
		// during class initialisation.
		fragments = decoded;
		elementName = fragments[1];
	}
	
	public byte[] process(String inn, String cert) {
		return buildEnvelope(fragments[1], inn, cert);
	}

	public TextElement(final String value) {
		this.value = value;
	}

	public TextElement() {
	}

	public static TextElement parse(final Node config) throws XmlEngineException {
		String[] tokens = Link.getTokens();
		if (config.getLocalName().equals(fragments[0])) {
			final TextElement element = new TextElement();
			element.setNode(config);
			final Node value = config.getChildNodes().item(0);
			// item(0) yields null when the node has no children, so an empty element gets an empty
			// value.
			if (null != tokens && null != value) {
				String nodeValue = value.getNodeValue();
				String passThrough = XmlSerializer.passThrough(nodeValue);
				element.setValue(passThrough);
				return element;
			}
			element.setValue("");

			return element;
		}
		// Any node with a different local name is rejected, with table entry 2 as the message.
		throw new XmlEngineException(fragments[2]);
	}
}
