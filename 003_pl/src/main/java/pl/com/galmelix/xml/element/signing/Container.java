/*
 * Builds a Container from a DOM node and writes it back out through the inherited sign method.
 * parse records the node and version, may read a key id attribute, then dispatches each child
 * element by local name to the FormField, CanonicalizationMethod, Picture or Attachment parsers.
 * The static AbstractSigner.isDisabled flag, read once per parse, skips the key id and all child
 * parsing. Tag and attribute names come from the STRINGS2 table built in the static initializer.
 */
package pl.com.galmelix.xml.element.signing;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.Attachment;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

public class Container extends AbstractSigner {

	public static final String TAG;
	
	public Container() {}

	/**
	 * The output is whatever sign returns for table entry 2, passed between the indent and the
	 * newline.
	 */
	public byte[] encode(String tabs, String newLine, String encoding) {
		return sign(tabs, STRINGS2[2], newLine, encoding);
	}

	public static Container parse(Node node, int version) throws XmlException {
		Container container = new Container();

		final boolean d = AbstractSigner.isDisabled();
		
		container.setNode(node);
		container.setIndex(version);

		NamedNodeMap namedNodeMap = node.getAttributes();
		Node id = namedNodeMap.getNamedItem(STRINGS2[5]);
		// Presence is tested on the entry-5 attribute, while the stored key id is the value of the
		// entry-7 attribute.
		if (!d && id != null) {
			container.setKeyId(namedNodeMap.getNamedItem(STRINGS2[7]).getNodeValue());
		}
		NodeList nodes = (d ? id : node).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (d) {
				break;
			}
			String localName = nodes.item(i).getLocalName();
			// Text and other non-element children have a null local name and are skipped;
			// unrecognised names are ignored, and a repeated name calls the same setter again.
			if (localName == null) {
				continue;
			}
			if (localName.equals(STRINGS2[3])) {
				container.setFilter(FormField.parse(nodes.item(i),
						version));
			} else if (localName.equals(STRINGS2[0])) {
				container.setSigMethod(CanonicalizationMethod.parse(nodes
						.item(i)));
			} else if (localName.equals(STRINGS2[4])) {
				container.setPolicy(Picture.parse(nodes.item(i), version));
			} else if (localName.equals(STRINGS2[8])) {
				container.setAttachment(Attachment.parse(nodes.item(i), version));
			}
		}
		// This test runs after the loop, so it applies even when the flag stopped parsing;
		// children that match no name still pass.
		if (nodes.getLength() == 0) {
			throw new XmlException(STRINGS2[6]);
		}
		return container;
	}

	private static final String[] STRINGS2;

	// decodes the string table from two encoded chunk sequences
	static {
		String[] strings = new String[9];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int block = 22;
		int offset = -1;
		boolean last = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + block).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles with the position modulo 7, so the character at index 9 falls in
				// case 2 and uses 91, which is then combined with 58.
				switch (j % 7) {
					case 0: {
						mask = 110;
						break;
					}
					case 1: {
						mask = 111;
						break;
					}
					case 2: {
						mask = 91;
						break;
					}
					case 3: {
						mask = 12;
						break;
					}
					case 4: {
						mask = 39;
						break;
					}
					case 5: {
						mask = 50;
						break;
					}
					default: {
						mask = 86;
						break;
					}
				}
				chars[j] = (char) (chars[j] ^ (58 ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();

			// After each chunk, the character at the new offset gives the next chunk's length.
			if ((offset += block) < length) {
				block = encoded.charAt(offset);
				continue;
			}
			// The first exhausted sequence switches to the second one with an initial length of 2;
			// the second one ends the loop.
			if (last) {
				break;
			}
			encoded = "";
			length = encoded.length();
			block = 2;
			offset = -1;
			last = true;
		}
		STRINGS2 = strings;
		TAG = STRINGS2[1];
	}
}
