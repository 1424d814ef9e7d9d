/*
 * Builds a result-type object from a DOM element and serializes it back under one of a fixed set
 * of element names that the static initializer recovers once. parse attaches the node, then, only
 * when ContentBase reports no prefix, walks the direct children and hands each recognized local
 * name to its decoder, storing the result through the matching setter. A later child with the same
 * name overwrites an earlier one. A node with no child nodes at all raises XmlException.
 */
package pl.com.galmelix.xml.tasks.binding;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.DigestAlgorithm;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.embedded.Certificate2;

public class ResultTypeParser extends AbstractResultType {
	public static final String rootElement2;
	/**
	 * Filled once by the static block; index 9 feeds rootElement2, 8 is used by encode, 4 is the
	 * exception message, and the rest are matched against child names in parse.
	 */
	private static final String[] elementNames;

	static {
		// element names are stored as length-prefixed, xor-encoded chunks in two parts
		String[] names = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0012';
		int pos = -1;
		int key = 103;
		boolean secondPart = false;
		while (true) {
			pos++;
			// pos points one past the length char, so this chunk spans exactly chunkLength chars.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles with the char's position modulo 7; for example, index 8 uses the
				// case 1 mask, 125.
				switch (index % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 120;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 21;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Each decoded chunk takes the next of the 10 slots.
			names[count++] = new String(chars).intern();

			pos += chunkLength;
			// The char right after a chunk holds the next chunk's length; the pos++ at the loop
			// top then steps past it.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// After the first string is used up, the same loop runs once more over the second part
			// with its own key.
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0012';
			pos = -1;
			key = 22;
			secondPart = true;
		}
		elementNames = names;
		rootElement2 = elementNames[9];
	}

	public byte[] encode(String namespace, String prefix) {
		return encodeXML(elementNames[8], namespace, prefix);
	}

	public static ResultTypeParser parse(Node node) throws XmlException {
		ResultTypeParser parsed = new ResultTypeParser();
		parsed.setNode(node);
		String prefix = ContentBase.getPrefix();
		NodeList childNodes = node.getChildNodes();

		// child elements are only read when no prefix is set
		if (prefix == null) {
			for (int index = 0; index < childNodes.getLength(); ++index) {
				// Text and comment children have a null local name and are skipped.
				String localName = childNodes.item(index).getLocalName();
				if (localName == null) {
					continue;
				}

				if (localName.equals(elementNames[1])) {
					Result result = Result.decode(childNodes.item(index));
					parsed.setResult(result);
				} else if (localName.equals(elementNames[2])) {
					Description description = Description.decode(childNodes.item(index));
					parsed.setDescription(description);
				} else if (localName.equals(elementNames[7])) {
					DigestAlgorithm digestAlgorithm = DigestAlgorithm.decode(childNodes.item(index));
					parsed.setDigestAlgorithm(digestAlgorithm);
				} else if (localName.equals(elementNames[6])) {
					SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.decode(childNodes.item(index));
					parsed.setSignatureAlgorithm(signatureAlgorithm);
				} else if (localName.equals(elementNames[0])) {
					SigningCertificate signingCertificate = SigningCertificate.decode(childNodes.item(index));
					parsed.setSigningCertificate(signingCertificate);
				} else if (localName.equals(elementNames[3])) {
					TimeStampingCertificate timeStampingCertificate = TimeStampingCertificate.decode(childNodes.item(index));
					parsed.setTimeStampingCertificate(timeStampingCertificate);
				} else if (localName.equals(elementNames[5])) {
					parsed.setDataTimeStampingCertificate(Certificate2.decodeCertificate(childNodes.item(index)));
				}
			}
		}

		// This check runs whether or not the prefix branch ran.
		if (childNodes.getLength() == 0) {
			throw new XmlException(elementNames[4]);
		} else {
			return parsed;
		}
	}

}
