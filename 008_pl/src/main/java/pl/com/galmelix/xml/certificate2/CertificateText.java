/*
 * Element holding a single text value, built on XmlElementBase. decode accepts only a node whose
 * local name equals strings[2], passes the first child's node value through DomSerializer.identity
 * and stores it as the value. Any other name raises XmlException with strings[1]. encodeXML hands
 * strings[0] to buildSignedElement. The static initializer fills strings and typeName before
 * either method can run.
 */
package pl.com.galmelix.xml.certificate2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.model2.XmlElementBase;

public class CertificateText extends XmlElementBase {
	// decodes the string table of this class
	static {
		{
			String[] clearStrings = new String[3];
			int clearIndex = 0;
			String encodedString0 = "";
			int length = encodedString0.length();
			char xorKey0 = 18;
			int i0 = -1;
			while (true) {
				i0++;
				String toDecode = encodedString0.substring(i0, i0 + xorKey0);
				char[] array = toDecode.toCharArray();
				int k = 0;
				do {
					char encodedByte = array[k];
					int bitsToString;

					switch (k % 7) {
					case 0:
						bitsToString = 87;
						break;
					case 1:
						bitsToString = 98;
						break;
					case 2:
						bitsToString = 94;
						break;
					case 3:
						bitsToString = 101;
						break;
					case 4:
						bitsToString = 119;
						break;
					case 5:
						bitsToString = 120;
						break;
					default:
						bitsToString = 45;
						break;
					}

					// Each char is XORed with 27 combined with a value picked by its position
					// modulo 7.
					array[k] = (char) (encodedByte ^ (27 ^ bitsToString));
					k++;
				} while (k < array.length);
				String clearString = new String(array).intern();
				clearStrings[clearIndex++] = clearString;
				i0 += xorKey0;
				if (i0 >= length) {
					break;
				}
				xorKey0 = encodedString0.charAt(i0);
			}
			strings = clearStrings;
		}

		// typeName takes the same slot that encodeXML passes to buildSignedElement.
		typeName = CertificateText.strings[0];
	}

	public byte[] encodeXML(String lineBreak, String prefix) {
		return buildSignedElement(strings[0], lineBreak, prefix);
	}

	public static CertificateText decode(Node node) throws XmlException {
		if ((node.getLocalName()).equals(strings[2])) {
			CertificateText text = new CertificateText();
			text.setNode(node);
			// item(0) returns null for an element with no child nodes, so getNodeValue then throws
			// NullPointerException rather than XmlException.
			String content = DomSerializer.identity(node
					.getChildNodes().item(0).getNodeValue());
			text.setValue(content);
			return text;
		}
		throw new XmlException(strings[1]);
	}

	public static final String typeName;

	private static final String[] strings;
}
