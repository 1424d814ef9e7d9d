/*
 * Builds an element object from a DOM node. It records the node and its depth, copies a name from
 * an attribute when one is present, and passes each recognized child element to the parser for
 * that kind, storing the result through an inherited setter. Every attribute name, child name,
 * error text and encode tag comes from a string table that the static initializer fills once; the
 * same table supplies defaultName.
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

public class ItemParser extends AbstractElementWriter {

	public static final String defaultName;
	/**
	 * Filled once by the static initializer and only read afterwards; parse, encode and
	 * defaultName index into it.
	 */
	private static final String[] strings;

	static {
		// the strings are packed into two blobs of length-prefixed, XOR-masked chunks
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 2;
		int mask = 64;
		boolean lastBlob = false;
		int pos = -1;
		// Each pass first steps pos past the length char and takes the chunk that follows. It
		// rewrites the chunk, then reads the char just after it as the next chunk's length. When
		// the first blob runs out, the second one is loaded with its own starting length and mask,
		// and lastBlob stops the loop after that blob.
		while (true) {
			pos++;
			char[] dc = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int q;
				switch (j % 7) {
				case 0:
					q = 69;
					break;
				case 1:
					q = 64;
					break;
				case 2:
					q = 30;
					break;
				case 3:
					q = 31;
					break;
				case 4:
					q = 56;
					break;
				case 5:
					q = 61;
					break;
				default:
					q = 36;
					break;
				}
				// The key is mask XORed with one of seven fixed values chosen by j % 7, so within
				// a chunk the key repeats every seven characters.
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
			chunkLength = 17;
			mask = 27;
			pos = -1;
			lastBlob = true;
		}

		strings = decoded;
		defaultName = strings[7];
	}

	/**
	 * Delegates to the inherited four-argument encode, putting this class's fixed tag from the
	 * table between namespace and name.
	 */
	public byte[] encode(String namespace, String name, String charset) {
		return encode(namespace, strings[4], name, charset);
	}

	public static ItemParser parse(Node n, int deep) throws XmlException {
		ItemParser it = new ItemParser();
		it.setNode(n);
		it.setIndex(deep);
		NamedNodeMap map = n.getAttributes();
		Node name = map.getNamedItem(strings[3]);
		if (name != null) {
			it.setName(map.getNamedItem(strings[0]).getNodeValue());
		}

		NodeList cn = n.getChildNodes();
		// Children are tested by local name in a fixed order, and a child that matches none is
		// ignored. If several children share a name, each is parsed and passed to the same setter
		// in document order.
		for (int i = 0; i < cn.getLength(); i ++) {
			Node child = cn.item(i);
			String childName = child.getLocalName();
			// text and other unnamed nodes are skipped
			if (childName == null) {
				continue;
			}
			if (childName.equals(strings[8])) {
				it.setBody(FormField.parse(cn.item(i), deep));
			} else if (cn.item(i).getLocalName().equals(strings[5])) {
				it.setMetadata(CanonicalizationMethod.parse(cn.item(i)));
			} else if (cn.item(i).getLocalName().equals(strings[1])) {
				it.setTrailer(Picture.parse(cn.item(i), deep));
			} else if (cn.item(i).getLocalName().equals(strings[2])) {
				it.setAttachment(Attachment.parse(cn.item(i), deep));
			}
		}
		// The check runs after the loop and counts all child nodes. A node that holds only text
		// therefore passes, and only a node with no children at all is rejected.
		if (cn.getLength() == 0) throw new XmlException(strings[6]);
		return it;
	}

}
