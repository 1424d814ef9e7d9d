/*
 * Parses a signed-message fragment from a DOM node and serializes it through the inherited
 * three-argument toBytes, using names[5] as the tag. fromNode matches children against names[3],
 * names[6], names[2], names[4] and names[0] to fill the header, signature, timestamp, envelope and
 * reference. It throws names[1] only for a node with no children. All of these names come from the
 * static names array, which also supplies TAG_NAME from names[7].
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.block.BlockParser;

public class Fragment extends SignedMessage {

	public static final String TAG_NAME;

	@Override
	public byte[] toBytes(String sourceEncoding, String clientVersion) {
		// All serialization is delegated to the inherited overload; the only thing this class
		// contributes is the tag name.
		return toBytes(names[5], sourceEncoding, clientVersion);
	}

	public static Fragment fromNode(Node xmlNode) throws XmlException {
		Fragment instance = new Fragment();
		instance.setNode(xmlNode);

		// Serves the same gating role as the sentinel: when it is non-null, every guarded match
		// and the empty-node check are skipped.
		String authKey = Strings.getSentinel();

		NodeList childNodes = xmlNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {

			String localName = childNodes.item(i).getLocalName();

			// nodes without a local name (e.g. text) are skipped
			if (authKey == null && localName == null) {
				continue;
			}

			if (authKey == null && localName.equals(names[3])) {
				instance.setHeader(KeyValueElement.fromNode(childNodes.item(i)));
				continue;
			}

			if (authKey == null && childNodes.item(i).getLocalName()
					.equals(names[6])) {
				instance.setSignature(ValueElement.parse(childNodes.item(i)));
				continue;
			}

			if (authKey == null && childNodes.item(i).getLocalName()
					.equals(names[2])) {
				instance.setTimestamp(ElementReader.parse(childNodes.item(i)));
				continue;
			}

			if (authKey == null && childNodes.item(i).getLocalName()
					.equals(names[4])) {
				instance.setEnvelope(Envelope3.fromNode(childNodes.item(i)));
				continue;
			}

			// Unguarded by authKey, so a reference is still recognized when the other matches are
			// switched off.
			if (childNodes.item(i).getLocalName().equals(names[0])) {
				instance.setReference(BlockParser
						.parse(childNodes.item(i)));
				continue;
			}

		}

		if (authKey == null) {

			// Children that match no name are dropped silently; only a node with no children at
			// all is rejected.
			if (childNodes.getLength() == 0) {
				throw new XmlEngineException(names[1]);
			}

		}

		return instance;
	}

	private static final String[] names;

	// Decodes the element names used by this class.
	static {
		// Uses the same two-pass decoding as the other element classes: key 111 with a first chunk
		// length of 27, then key 42 with 11. Each pass has its own seven position-mod-7 constants.
		String[] decoded = new String[8];
		int i = 0;
		String data = "";
		int k = "".length();
		char dataKey = 27;
		int j = -1;
		int key = 111;
		boolean lastPart = false;
		while (true) {
			j++;
			char[] keyChars = data.substring(j, j + dataKey).toCharArray();
			int n = 0;
			do {
				char c1 = keyChars[n];
				char c2;
				switch (n % 7) {
				case 0:
					c2 = (char) (c1 ^ key ^ 94);
					break;
				case 1:
					c2 = (char) (c1 ^ key ^ 98);
					break;
				case 2:
					c2 = (char) (c1 ^ key ^ 106);
					break;
				case 3:
					c2 = (char) (c1 ^ key ^ 41);
					break;
				case 4:
					c2 = (char) (c1 ^ key ^ 20);
					break;
				case 5:
					c2 = (char) (c1 ^ key ^ 1);
					break;
				default:
					c2 = (char) (c1 ^ key ^ 42);
				}
				keyChars[n] = c2;
				n++;
			} while (n < keyChars.length);
			decoded[i++] = new String(keyChars).intern();
			if ((j += dataKey) < k) {
				dataKey = data.charAt(j);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			k = "".length();
			dataKey = 11;
			j = -1;
			key = 42;
			lastPart = true;
		}
		names = decoded;
		// Set last, after names has been assigned.
		TAG_NAME = names[7];
	}

}
