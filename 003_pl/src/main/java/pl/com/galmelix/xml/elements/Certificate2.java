/*
 * Maps one XML element that holds a single SignatureInfo child to an object and back. parse walks
 * a DOM node's children to build the instance. encode writes a prefixed opening tag, then the
 * token's own bytes, then the closing name. The static initializer fills the string table once,
 * and that table supplies the element names and the error message both methods use.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Certificate2 extends XmlNodeHolder
{
	private static final String[] names;
	public static final String closeTag;
	private SignatureInfo token;
	public byte[] encode(String encoding, String rootTag) {
		XmlWriter writer = new XmlWriter(encoding, rootTag);
		// Requires token to be set, because token.write is called on it directly; a null token
		// throws NullPointerException.
		writer.writePrefixed(names[3], active);
		writer.writeRawBytes(token.write(encoding, rootTag));
		writer.writeOpenTag(names[1]);
		return writer.getOutput();
	}
	public static Certificate2 parse(Node node) throws XmlException {
		int flag = AbstractRequest.checkFlag();
		Certificate2 certificate2 = new Certificate2();
		NodeList childNodes = node.getChildNodes();
		int start;
		// A nonzero flag puts the loop start past the last child, so the scan is skipped and an
		// empty instance with no node attached is returned.
		if (flag != 0) {
			start = childNodes.getLength();
		}
		else {
			// With the flag at zero, a node without children is rejected before anything is
			// stored.
			if (childNodes.getLength() == 0)
				throw wrapError(new XmlException(names[0]));
			certificate2.setNode(node);
			start = 0;
		}
		for (int i = start; i < childNodes.getLength(); i++) {
			String localName = childNodes.item(i).getLocalName();
			// Children such as text nodes can report a null local name; they are skipped so equals
			// is never called on null.
			if (localName == null)
				continue;
			if (childNodes.item(i).getLocalName().equals(names[2])) {
				certificate2.setToken(SignatureInfo.parse(childNodes.item(i)));
				// Only the first matching child is parsed; any later ones are ignored.
				return certificate2;
			}
		}
		return certificate2;
	}
	public SignatureInfo getToken() {
		return token;
	}
	public void setToken(SignatureInfo token) {
		this.token = token;
	}
	static {
		// Decodes the obfuscated string table
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '.';
		int position = -1;
		int key = 59;
		boolean lastBlock = false;
		// Each chunk's length is the char just before it, and each of its chars is XORed with key
		// combined with one of seven masks picked by index mod 7; after the first data string, the
		// loop reloads with a second key and stops when that second block is used up.
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 3;
					break;
				default:
					mask = 68;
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
			chunkLength = '\u0011';
			position = -1;
			key = 49;
			lastBlock = true;
		}
		names = decoded;
		closeTag = names[1];
	}
	/**
	 * Returns its argument unchanged, so the throw site raises the same exception it built.
	 */
	private static XmlException wrapError(XmlException error) {
		return error;
	}
}
