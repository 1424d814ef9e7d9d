/*
 * Represents a signature element that holds either a signer file location or an encrypter binary
 * block. The static parse method reads the first recognised child of a DOM node. The sign method
 * produces bytes through the inherited build, using one entry of a string table that is decoded
 * once at class load.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model.AbstractEnvelope;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.FileLocation;

public class Signature2 extends AbstractEnvelope {
	static {
		// the strings are kept xor-masked in two packed tables of length-prefixed chunks
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int salt = 16;
		int chunkLength = 12;
		int pos = 0;
		boolean lastTable = false;

		while (true) {
			char[] payload = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 85;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 67;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 89;
					break;
				}
				// The key is salt ^ mask with a seven-step mask cycle; for example, position 0 of
				// the first table uses 16 ^ 65 = 81.
				payload[i] = (char) (payload[i] ^ (salt ^ mask));
				i++;
			} while (i < payload.length);
			decoded[count++] = new String(payload).intern();

			pos += chunkLength;
			if (pos < packed.length()) {
				chunkLength = packed.charAt(pos);
				pos++;
			} else if (!lastTable) {
				packed = "";
				salt = 126;
				chunkLength = 13;
				pos = 0;
				lastTable = true;
			} else {
				break;
			}
		}
		strings = decoded;
		// ENCODING is the fifth decoded entry.
		ENCODING = decoded[4];
	}

	public static final String ENCODING;

	public byte[] sign(String algorithm, String key) {
		// The algorithm and key arguments are passed through to build unchanged, together with a
		// fixed element name.
		return build(strings[3], algorithm, key);
	}

	public static Signature2 parse(Node node) throws XmlException {
		// The child loop below runs only while the signing flag reports production.
		boolean x = pl.com.galmelix.xml.signing2.SignatureBase.isProduction();
		Signature2 signature = new Signature2();
		signature.setNode(node);
		NodeList nodes = node.getChildNodes();

		// only the first recognised child is taken
		for (int i = 0; x && i < nodes.getLength(); i++) {
			if (nodes.item(i).getLocalName() == null) {
				continue;
			}
			String nodeName = nodes.item(i).getLocalName();

			// A signer child sets the signer and ends the loop, so a later encrypter child is
			// never read.
			if (nodeName.equals(strings[2])) {
				FileLocation signer = FileLocation.fromNode(nodes.item(i));
				signature.setSigner(signer);
				break;
			}
			if (nodes.item(i).getLocalName().equals(strings[0])) {
				BinaryData encrypter = BinaryData.fromNode(nodes.item(i));
				signature.setEncrypter(encrypter);
				break;
			}
		}


		// An exception is thrown only when the node has no children, so a node whose children all
		// go unrecognised still returns an empty signature.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[1]);
		} else {
			return signature;
		}
	}

	private static final String[] strings;
}
