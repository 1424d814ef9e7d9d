/*
 * Holds a list of Section children of one XML element, reading them from a DOM node and writing
 * them back as bytes. parse builds the list from the node's child elements whose local name
 * matches one entry of the private string table. toBytes emits a prefixed entry, then each item's
 * encode output in list order, then the elementName tag. Both methods read the string table, which
 * the static block fills once when the class is initialised, so neither can run before that table
 * exists.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.ElementList;
import pl.com.galmelix.xml.XmlWriter;

public class SectionList extends ElementList<Section>
{

	public SectionList()
	{
		super(new Section());
	}

	// here we generate tag with element content
	public byte[] toBytes(String prefix, String globalNs, String globalPfx){
		// A new XmlWriter is created on each call, and every item is written in index order
		// through encode, not toBytes, with the same prefix, namespace and namespace prefix passed
		// down.
		XmlWriter xw = new XmlWriter(globalNs, globalPfx);
		xw.writePrefixed(prefix + strings[3], valid);
		for(int i = 0; i < items.size(); i++){
			xw.writeRawBytes(items.get(i).encode(prefix, globalNs + "", globalPfx));
		}
		// The last write uses strings[1], the same entry that is published as elementName.
		xw.writeOpenTag(prefix + strings[1]);
		return xw.getOutput();
	}

	/**
	 * Keeps only child nodes whose local name equals strings[0], parsing each with Section.parse
	 * and the same idx and adding it in document order; other named children are ignored. For
	 * children text, match, text, other, match the list gets two items.
	 */
	public static SectionList parse(Node node, int idx) throws XmlException{
			SectionList dte = new SectionList();
			dte.setNode(node);
			dte.setIndex(idx);
			NodeList kids = node.getChildNodes();
			for(int i = 0; i < kids.getLength(); i++){
				String localName = kids.item(i).getLocalName();
				// nodes without a local name (e.g. text) are skipped
				if(localName == null) continue;
				if(localName.equals(strings[0])){
					Section j;
					Node currentNode = kids.item(i);
					j = Section.parse(currentNode, idx);
					dte.items.add(j);
				}
			}
			// The check runs after the loop and counts every child node, text included, so a node
			// holding only text passes and yields an empty list; only a node with no children at
			// all throws, with strings[2] as the message.
			if(kids.getLength()==0)throw new XmlException(strings[2]);
		return dte;
	}


	/**
	 * Assigned from strings[1] at the end of the static block.
	 */
	public static final String elementName;

	private static final String[] strings;
	static {
		// decode the string table
		String[] decoded = new String[4];
		// count fills the four slots in turn; the first data string is read with key 68 and first
		// length 22, then a second one with key 102 and first length 52.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = 22;
		int position = -1;
		decoding:
		while (true) {
			int key = 68;
			position++;
			// A segment runs from position for partLength chars; the char right after it gives the
			// next segment's length.
			String part = data.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int k = 0;
				do {
					int mask;
					// The mask cycles over seven values by k % 7, so char 8 of a segment takes the
					// case 1 mask, 45, XORed with the current key.
					switch (k % 7) {
						case 0:
							mask = 76;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 102;
							break;
						case 3:
							mask = 29;
							break;
						case 4:
							mask = 66;
							break;
						case 5:
							mask = 127;
							break;
						default:
							mask = 121;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
					k++;
				} while (k < chars.length);
				String value = new String(chars).intern();
				// mode -1 handles the first data string and restarts the outer loop for each
				// segment; mode 0 handles the second and stays in the inner loop, and only its end
				// assigns strings and elementName.
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < dataLength) {
							partLength = data.charAt(position);
							break;
						}
						strings = decoded;
						elementName = strings[1];
						break decoding;
					default:
						decoded[count++] = value;
						if ((position += partLength) < dataLength) {
							partLength = data.charAt(position);
							continue decoding;
						}
						data = "";
						dataLength = data.length();
						partLength = 52;
						position = -1;
						break;
				}
				key = 102;
				position++;
				part = data.substring(position, position + partLength);
				mode = 0;
			}
		}
	}

}
