/*
 * Builds an envelope element from a DOM node and serializes it back under a fixed root tag. A
 * static initializer fills a private table of eleven names once per class load. fromNode looks up
 * attribute and child element names in that table, hands each recognised child to its matching
 * parser and collects the results with add. encode passes the table entry at index 9 to toBytes as
 * the root tag. Every parsing step in fromNode runs only while Strings.getValue() returns null.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;

public class Envelope3 extends ElementBase {

	private static final String[] strings;
	public static final String defaultName;

	static {
		// Slots are filled in order through strno. Index 0 becomes defaultName, index 9 is the
		// root tag used by encode, and the other entries name the attributes, the child elements
		// and the error message used by fromNode.
		strings = new String[11];
		// two encoded blocks, each decoded with its own base key; the first segment
		// of a block has a fixed length, every further segment is preceded by a char holding its length
		final String[] encoded = { "", "" };
		final int[] baseKeys = { 68, 4 };
		int strno = 0;
		for (int block = 0; block < encoded.length; block++) {
			int length = 23;
			// Starting at -1 lets the increment below land on 0 for the first segment. After each
			// segment the same increment also steps past that segment's length char: a first
			// segment occupies 0..22, its successor's length char sits at 23, and the next segment
			// starts at 24.
			int offset = -1;
			while (true) {
				offset++;
				final String orig = encoded[block].substring(offset, offset + length);
				final char[] charArray = orig.toCharArray();
				int i = 0;
				do {
					int n3;
					// The mask cycles every 7 positions and restarts at 0 for each segment; it is
					// XORed with the block's base key before being applied.
					switch (i % 7) {
						case 0: {
							n3 = 10;
							break;
						}
						case 1: {
							n3 = 111;
							break;
						}
						case 2: {
							n3 = 97;
							break;
						}
						case 3: {
							n3 = 101;
							break;
						}
						case 4: {
							n3 = 5;
							break;
						}
						case 5: {
							n3 = 35;
							break;
						}
						default: {
							n3 = 47;
							break;
						}
					}
					charArray[i] ^= (char) (baseKeys[block] ^ n3);
					++i;
				} while (i < charArray.length);
				// Interning lets equal names share one instance; the lookups below still compare
				// with equals.
				final String intern = new String(charArray).intern();
				strings[strno++] = intern;
				offset += length;
				if (offset >= encoded[block].length()) {
					break;
				}
				length = encoded[block].charAt(offset);
			}
		}
		defaultName = strings[0];
	}

    public byte[] encode(final String ns, final String encoding) {
		return toBytes(strings[9], ns, encoding);
	}
	
	public static Envelope3 fromNode(final Node node) throws XmlException {
		final String sw = Strings.getValue();
		final Envelope3 e = new Envelope3();
 		e.setNode(node);
		final NamedNodeMap attr = node.getAttributes();
		Node docType = null;
		Node id = null;
		
		// The name is set only when the attribute at index 7 is present; the value comes from the
		// attribute at index 8.
		docType = attr.getNamedItem(strings[7]);
		if (sw == null && docType != null) {
			id = attr.getNamedItem(strings[8]);
			e.setName(id.getNodeValue());
		}   
		final NodeList childNodes = node.getChildNodes();
		NodeList nodeList = childNodes;
		for (int i = 0; i < nodeList.getLength(); i++) {
			// nodes without a local name (text, comments) are skipped
			if (nodeList.item(i).getLocalName() == null) {
				continue;
			}
			boolean state;
			// Checks run in a fixed order and continue stops at the first matching local name, so
			// each child is parsed at most once.
			state = nodeList.item(i).getLocalName().equals(strings[2]);
			if (sw == null && state) {
				final Header3 h = Header3.parse(childNodes.item(i));
				e.add(h);
				continue;
			}
			state = nodeList.item(i).getLocalName().equals(strings[3]);
			if (sw == null && state) {
				final NameElement f = NameElement.parse(childNodes.item(i));
				e.add(f);
				continue;
			}
			state = nodeList.item(i).getLocalName().equals(strings[1]);
			if (sw == null && state) {
				final DigestMethod d = DigestMethod.parse(childNodes.item(i));
				e.add(d);
				continue;
			}
			state = nodeList.item(i).getLocalName().equals(strings[4]);
			if (sw == null && state) {
				final LinkElement link = LinkElement.parse(childNodes.item(i), -1);
				e.add(link);
				continue;
			}
			state = nodeList.item(i).getLocalName().equals(strings[10]);
			if (sw == null && state) {
				final FootnoteElement link2 = FootnoteElement.parse(childNodes.item(i));
				e.add(link2);
				continue;
			}
			state = nodeList.item(i).getLocalName().equals(strings[5]);
			if (sw == null && state) {
				e.add(BinaryResource.fromNode(childNodes.item(i)));
			}
		}
		// getLength counts every child, text included. An element holding only whitespace
		// therefore passes this check even though nothing was added; the error is raised only for
		// an element with no children at all.
		if (sw == null && nodeList.getLength() == 0) {
			throw new XmlEngineException(strings[6]);
		}
		return e;
	}
}
