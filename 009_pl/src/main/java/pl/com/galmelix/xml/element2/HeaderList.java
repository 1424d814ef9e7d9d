/*
 * Reads and writes a list element whose children are Header2 items. parse passes each direct child
 * whose local name equals tagNames[2] to Header2.parse and stores the results in the inherited
 * items list. serialize opens with tagNames[3], appends each item's bytes and ends with
 * tagNames[1], which is also exposed as rootTag. The tag-name array is built once by the static
 * initializer, before any method can read it.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class HeaderList extends pl.com.galmelix.xml.ElementList<Header2> {

	private static final String[] tagNames;
	
	public static final String rootTag;

	public HeaderList() {
		super(new Header2());
	}
	
	public byte[] serialize(String namespace, String indent, String lineBreak) {
		XmlWriter xw = new XmlWriter(indent, lineBreak);
		
		xw.writePrefixed(namespace + tagNames[3], valid);
		
		for (int i = 0; i < items.size(); i++)
			xw.writeRawBytes(items.get(i).serialize(indent + "", lineBreak));
		
		
		xw.writeOpenTag(namespace + tagNames[1]);
		
		return xw.getOutput();
	}

	public static HeaderList parse(Node node, int depth)
			throws XmlException {

		HeaderList nc = new HeaderList();

		nc.setNode(node);
		nc.setIndex(depth);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			// Text and comment nodes have no local name and are skipped, and elements with any
			// other name are ignored.
			if (localName == null)
				continue;

			if (localName.equals(tagNames[2])) {
				Header2 t = Header2.parse(children.item(i));
				nc.items.add(t);
			}
		}

		// The count covers all child nodes, including whitespace text, so the XmlException,
		// carrying tagNames[0], is raised only for a node with no children at all.
		if (children.getLength() == 0)
			throw new XmlException(tagNames[0]);

		return nc;
	}
	private static final int[] rems = { 117,43,111,114,75,2,110 };

	/*
	 * Decodes packed strings: the first chunk has the given length, every
	 * following chunk is preceded by its length character.
	 */
	private static int list(String s, char len, int key, String[] words, int index) {
		int i = 0;
		do {

			String slice = s.substring(i, i + len);
			char[] buff = slice.toCharArray();
			for (int d = 0; d < buff.length; d++)
				buff[d] ^= key ^ rems[d % rems.length];

			words[index] = new String(buff).intern();

			index++;
			i += len;

			if (i >= s.length())
				break;

			len = s.charAt(i);
			i++;

		} while (true);

		return index;
	}
	static {
		String[] words = new String[4];
		// The returned index tells the second call where to continue in the shared four-slot
		// array.
		int index = list("", (char) 53, 63, words, 0);
		list("", (char) 23, 5, words, index);
		tagNames = words;
		rootTag = tagNames[1];

	}
}
