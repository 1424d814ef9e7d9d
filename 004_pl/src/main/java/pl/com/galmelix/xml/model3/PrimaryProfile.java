/*
 * Builds a six-string table once at class load and uses its entries as names: parse sends each
 * matching child of a DOM node to UriElement, Header or Footer parsing, and encode passes one
 * entry as the tag root to the inherited serialize.
 */
package pl.com.galmelix.xml.model3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class PrimaryProfile extends ListElement {
	
	public final static String rootName;
	
	private static final String[] strings;
	// Decodes the class's obfuscated string table from two encoded blocks.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\f';
		int pos = -1;
		int key = 20;
		boolean secondBlock = false;
		// Each pass cuts one chunk; the character just after it gives the next chunk's length, and
		// when the first block ends the loop restarts once on the second block with key 77.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 23;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 53;
					break;
				default:
					mask = 102;
					break;
				}
				// The mask cycles every seven positions; at index 9 in the first block it is 66,
				// so the character is XORed with 20 ^ 66 = 86.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = '\f';
			pos = -1;
			key = 77;
			secondBlock = true;
		}
		strings = decoded;
		rootName = strings[1];
	}
	
	public byte[] encode(String version, String collectionRoot, String charset) {
		String tagRoot = strings[3];
		return serialize(version, tagRoot, collectionRoot, charset);
	}
	
	public static PrimaryProfile parse(Node node, int level) throws XmlException {
		final PrimaryProfile element = new PrimaryProfile();
		element.setNode(node);
		element.setIndex(level);
		
		ArrayList<UriElement> entries = null;
		String[] st = BaseElement.getStringCache();
		NodeList list = node.getChildNodes();
		// When the shared string cache is null no child is examined, yet an element is still
		// returned.
		for (int i = 0; st != null && i < list.getLength(); i++) {
			String name = list.item(i).getLocalName();
			if (name == null) {
				continue;
			}
			if (name.equals(strings[4])) {// entry
				UriElement entry = UriElement.parse(list.item(i), level);
				if (entries == null) {
					entries = new ArrayList<UriElement>();
				}
				entries.add(entry);
			} else if (name.equals(strings[2])) {
				Header header = Header.parse(list.item(i), level);
				element.setHeader(header);				
			} else if (name.equals(strings[0])) {
				element.setFooter(Footer.parse(list.item(i), level));
			}
		}
		if (entries != null) {
			element.setEntries(entries);
		}
		
		// Only a node with no children at all is rejected; a node whose children all fail to match
		// still passes.
		if (list.getLength() == 0) {
			throw new XmlException(strings[5]);
		}
		
		return element;
	}
}
