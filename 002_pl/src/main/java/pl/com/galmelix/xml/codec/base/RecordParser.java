/*
 * Turns a DOM node into an element object. It stores the node and depth, takes a name from an
 * attribute if the attribute exists, and passes known child elements to their own parsers, keeping
 * each result through an inherited setter. The names it matches, the error text, the encode tag
 * and defaultName all come from a string table built once in the static initializer.
 */
package pl.com.galmelix.xml.codec.base;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.signing.FormField;
import pl.com.galmelix.xml.element2.Attachment;
import pl.com.galmelix.xml.element2.Picture;
import pl.com.galmelix.xml.element3.CanonicalizationMethod;

public class RecordParser extends AbstractElementWriter {

	public static final String defaultName;
	/**
	 * Built once by the static initializer below and only read afterwards, by index, from parse,
	 * encode and defaultName.
	 */
	private static final String[] strings;

	static {
		// the strings are packed into two blobs of length-prefixed, XOR-masked chunks
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 48;
		int mask = 80;
		boolean lastBlob = false;
		int pos = -1;
		// Each pass first moves pos past the length char and copies the chunk that follows, then
		// takes the char after it as the next length. When the first blob is used up, the second
		// blob is loaded with a fresh length and mask, and lastBlob ends the loop once that blob
		// is done.
		while (true) {
			pos++;
			char[] dc = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int q;
				switch (j % 7) {
				case 0:
					q = 62;
					break;
				case 1:
					q = 27;
					break;
				case 2:
					q = 72;
					break;
				case 3:
					q = 88;
					break;
				case 4:
					q = 55;
					break;
				case 5:
					q = 28;
					break;
				default:
					q = 59;
					break;
				}
				// The per-character key is mask XOR a value picked by j % 7, so the key pattern
				// repeats every seven characters within a chunk.
				dc[j] = (char) (dc[j] ^ (mask ^ q));
				j++;
			} while (j < dc.length);
			decoded[count++] = new String(dc).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlob) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 2;
			mask = 70;
			pos = -1;
			lastBlob = true;
		}

		strings = decoded;
		defaultName = strings[3];
	}

	/**
	 * Passes this class's fixed tag from the table as the second argument of the inherited encode,
	 * keeping the caller's namespace, name and charset.
	 */
	public byte[] encode(String namespace, String name, String charset) {
		return encode(namespace, strings[1], name, charset);
	}

	public static RecordParser parse(Node n, int deep) throws XmlException {
		RecordParser it = new RecordParser();
		it.setNode(n);
		it.setIndex(deep);
		NamedNodeMap map = n.getAttributes();
		Node name = map.getNamedItem(strings[4]);
		if (name != null) {
			it.setName(map.getNamedItem(strings[7]).getNodeValue());
		}

		NodeList cn = n.getChildNodes();
		// Children are matched in a fixed order of local names, and unmatched elements are
		// dropped. Repeated names reach the same setter once per child, in document order.
		for (int i = 0; i < cn.getLength(); i ++) {
			Node child = cn.item(i);
			String childName = child.getLocalName();
			// text and other unnamed nodes are skipped
			if (childName == null) {
				continue;
			}
			if (childName.equals(strings[5])) {
				it.setBody(FormField.parse(cn.item(i), deep));
			} else if (cn.item(i).getLocalName().equals(strings[6])) {
				it.setMetadata(CanonicalizationMethod.parse(cn.item(i)));
			} else if (cn.item(i).getLocalName().equals(strings[2])) {
				it.setTrailer(Picture.parse(cn.item(i), deep));
			} else if (cn.item(i).getLocalName().equals(strings[8])) {
				it.setAttachment(Attachment.parse(cn.item(i), deep));
			}
		}
		// This compares against the full child count, text included, after the loop. Only a node
		// with no children at all fails, even if none of its children was recognized.
		if (cn.getLength() == 0) throw new XmlException(strings[0]);
		return it;
	}

}
