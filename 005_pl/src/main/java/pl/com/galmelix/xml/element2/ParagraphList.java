/*
 * Converts one list element between a DOM node and bytes, holding Paragraph items. Its static
 * block decodes the name table at class load: tagName is the third entry, names[1] selects
 * children during parse, names[0] is the message for a childless node and names[3] names the
 * serialized header.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ParagraphList extends ElementList<Paragraph>{
    public ParagraphList() {
		super(new Paragraph());
    }
	public static final String tagName;
	private static final String[] names;

	// Decodes the string table: two encoded blocks of length-prefixed chunks, each XOR-masked
	static{
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 53;
		int key = 84;
		int[] mask = {126, 7, 107, 28, 70, 90, 105};
		boolean secondBlock = false;
		int pos = -1;
	    while (true) {
	        pos++;
	        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
	        int j = 0;
	        do {
	            // With key 84 the first char of a chunk is XORed with 84 ^ 126 = 42, and mask[0]
	            // comes back at j = 7.
	            chars[j] ^= key ^ mask[j % 7];
	        } while (++j < chars.length);
	        decoded[count++] = new String(chars).intern();

	        pos += chunkLength;
	        // A chunk ends at pos; if data remains, the char there is the next chunk's length,
	        // otherwise the second block starts with its own length 24 and key 91.
	        if (pos < dataLength) {
	            chunkLength = data.charAt(pos);
	        } else if (!secondBlock) {
	            secondBlock = true;
	            data = "";
	            dataLength = data.length();
	            chunkLength = 24;
	            key = 91;
	            pos = -1;
	        } else {
	            break;
	        }
	    }
	    names = decoded;
	    tagName = names[2];
	}

	public static ParagraphList parse(Node node, int length) throws XmlException{
		ParagraphList paragraphList = new ParagraphList();
		paragraphList.setNode(node);
		paragraphList.setIndex(length);
		NodeList chapterNodeList = node.getChildNodes();
		for (int i = 0; i < chapterNodeList.getLength(); i++) {
			if (chapterNodeList.item(i).getLocalName() == null) {
	            continue;
	        }
	        if (chapterNodeList.item(i).getLocalName().equals(names[1])) {
				Paragraph paragraph = Paragraph.parse(chapterNodeList.item(i), length);
				paragraphList.items.add(paragraph);
			}
		}
		// Only a node with no children at all throws; children that all fail the name test leave
		// the list empty.
		if (chapterNodeList.getLength() == 0)
			throw new XmlException(names[0]);

		return paragraphList;
	}

	public byte[] serialize(String globalPrefix, String uri, String strForCrypto1) {
		XmlWriter w = new XmlWriter(uri, strForCrypto1);
		// The header is written before the items and carries the inherited valid flag; each
		// Paragraph then serializes itself with the same three arguments.
		w.writePrefixed(globalPrefix+names[3], valid);

		for (int i = 0; i < items.size(); i++) {
			w.writeRawBytes(items.get(i).serialize(globalPrefix, uri + "", strForCrypto1));
		}
		w.writeOpenTag(globalPrefix+names[2]);
		return w.getOutput();
	}
}
