/*
 * Maps an XML element that holds a SignedInfo2 child and an optional Certificate2 child to an
 * object and back. parse scans the DOM children and hands the first recognized one to that class's
 * parser. encode writes a prefixed opening tag and the signed-info bytes; depending on a flag from
 * AbstractRequest, it then adds the certificate bytes and the closing name. Element names and the
 * error message come from the string table that the static initializer fills once.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Credentials extends XmlNodeHolder
{
	private static final String[] names;
	public static final String closeTag;
	private SignedInfo2 signedInfo;
	private Certificate2 certificate;
	public byte[] encode(String encoding, String rootTag) {
		XmlWriter writer = new XmlWriter(encoding, rootTag);
		int flag = AbstractRequest.getFlag();
		writer.writePrefixed(names[2], active);
		// signedInfo must be set before encoding; a null value throws NullPointerException here.
		writer.writeRawBytes(signedInfo.encode(encoding, rootTag));
		// When getFlag returns zero, neither the certificate nor the closing name (closeTag,
		// names[3]) is written, so the output ends after the signed info.
		if (flag != 0) {
			if (certificate != null)
				writer.writeRawBytes(certificate.encode(encoding, rootTag));
			writer.writeOpenTag(names[3]);
		}
		return writer.getOutput();
	}
	public static Credentials parse(Node node) throws XmlException {
		int flag = AbstractRequest.checkFlag();
		Credentials credentials = new Credentials();
		NodeList childNodes = node.getChildNodes();
		int start;
		// A nonzero flag starts the loop past the last child, skipping the scan and returning an
		// empty instance with no node.
		if (flag != 0) {
			start = childNodes.getLength();
		}
		else {
			// With the flag at zero, a childless node raises XmlException before the node is
			// stored.
			if (childNodes.getLength() == 0)
				throw wrapError(new XmlException(names[0]));
			credentials.setNode(node);
			start = 0;
		}
		for (int i = start; i < childNodes.getLength(); i++) {
			String localName = childNodes.item(i).getLocalName();
			// Nodes without a local name, such as text nodes, are passed over so the comparisons
			// below never see null.
			if (localName == null)
				continue;
			localName = childNodes.item(i).getLocalName();
			// The scan returns on the first child matching either name, so one parse sets at most
			// one of signedInfo and certificate; if a names[1] element comes before a names[4]
			// element, only signedInfo is filled.
			if (localName.equals(names[1])) {
				credentials.setSignedInfo(SignedInfo2.fromNode(childNodes.item(i)));
				return credentials;
			}
			if (childNodes.item(i).getLocalName().equals(names[4])) {
				credentials.setCertificate(Certificate2.parse(childNodes.item(i)));
				return credentials;
			}
		}
		return credentials;
	}
	public SignedInfo2 getSignedInfo() {
		return signedInfo;
	}
	public void setSignedInfo(SignedInfo2 signedInfo) {
		this.signedInfo = signedInfo;
	}
	public Certificate2 getCertificate() {
		return certificate;
	}
	public void setCertificate(Certificate2 certificate) {
		this.certificate = certificate;
	}
	static {
		// Decodes the obfuscated string table
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = ')';
		int position = -1;
		int key = 79;
		boolean lastBlock = false;
		// Same two-pass chunk decoding as in Certificate2, but with its own keys and seven masks,
		// producing five entries.
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 92;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\f';
			position = -1;
			key = 124;
			lastBlock = true;
		}
		names = decoded;
		// encode writes closeTag last, and only when its flag is nonzero.
		closeTag = names[3];
	}
	/**
	 * Returns the given exception as is, so the caller throws exactly what it built.
	 */
	private static XmlException wrapError(XmlException error) {
		return error;
	}
}
