/*
 * Serializes and parses an XML element holding at most one ResourceElement child, the header.
 * fromNode builds an instance from a DOM node and keeps the first matching child. toBytes and
 * toBytesFor write the element back through an XmlWriter and embed the header's own bytes. Element
 * names and the error message come from lookupStrings, which the static initializer fills when the
 * class loads.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class HeaderContainer extends NodeBase {
	
	public static final String TAG;
	
	private ResourceElement header = null;
	
	
	public ResourceElement getHeader() {
		
		return header;
	}
	public void setHeader(ResourceElement node) {
		
		header = node;
	}
	
	
	public byte[] toBytes(String ending, String indent) {
		
		return toBytesFor(lookupStrings[3], ending, indent);
	}
	
	public byte[] toBytesFor(String tag, String ending, String indent) {
		
		XmlWriter w = new XmlWriter(ending, indent);
		// When Strings.nullString() returns non-null, only the prefixed tag is written, and both
		// the header and the writeOpenTag call are skipped.
		boolean singleTag = Strings.nullString() != null;
		
		w.writePrefixed(tag, valid);
		if (!singleTag) {
			if (header != null)
				w.writeRawBytes(header.loadBytes(ending, indent));
			// This call comes after the header bytes, so the output order is the prefixed tag,
			// then the header, then this tag.
			w.writeOpenTag(tag);
		}
			
		return w.getOutput();
	}
	public static HeaderContainer fromNode(Node node) throws XmlException {
		
		boolean single = Strings.nullString() != null;
		
		HeaderContainer r = new HeaderContainer();
		ResourceElement h;
		r.setNode(node);
		NodeList list = node.getChildNodes();
		boolean next = single;
		
		// Stops at the first header element; nodes without a local name are skipped
		for (int i = 0; next ? false : i < list.getLength(); i++)
			if (next = (single ? false : list.item(i).getLocalName() != null
					&& list.item(i).getLocalName().equals(lookupStrings[2]))) {

				try {
					h = ResourceElement.parseResource(list.item(i));
				} catch (pl.com.galmelix.xml.XmlException e) {
					throw new XmlEngineException(e.getMessage(), e);
				}
				r.setHeader(h);
			}
		
		// Only a node with no children at all is rejected; a node whose children merely lack a
		// header still yields an instance whose header is null.
		if (single ? false : list.getLength() == 0)
			throw new XmlEngineException(lookupStrings[0]);
		return r;
		
	}

	
	private static final String[] lookupStrings;

	// Decodes the packed lookup strings; every segment after the first is prefixed by its length
	static {
		
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 37;
		int key = 121;
		boolean secondBlock = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int k = 0;
			do {
				int mask;
				// The mask cycles with period 7 over the character position; for example, k = 9
				// takes case 2 because 9 % 7 = 2.
				switch (k % 7) {
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 124;
						break;
					case 5:
						mask = 25;
						break;
					default:
						mask = 49;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			// Each later segment's length is the char just past the previous segment, and the
			// offset++ at the loop top starts decoding one position after it.
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 3;
			key = 68;
			offset = -1;
			secondBlock = true;
		}
		lookupStrings = decoded;
		TAG = lookupStrings[1];
	}
}
