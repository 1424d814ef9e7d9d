/*
 * Builds an object from a DOM node and turns it back into XML bytes. decode attaches the node.
 * Only when DataObject.probeFlag() returns nonzero does it take the first child whose local name
 * matches a table entry, decode it as a URI and store it. Encoding passes a table entry as the
 * first argument to the inherited three-argument encodeXML. The static initializer fills the
 * table, and uriTag from it, once before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EArchiwumSignedData extends DataObject {
	public static final String uriTag;
	private static final String[] lookupStrings;
	
	public EArchiwumSignedData() {
		super();
	}
	
	public byte[] encodeXML(String encoding, String strings) {
		return encodeXML(lookupStrings[2], encoding, strings);
	}
	
	public static EArchiwumSignedData decode(Node node)
			throws XmlException {
		EArchiwumSignedData obj = new EArchiwumSignedData();
		obj.setNode(node);
		int flag = DataObject.probeFlag();
		NodeList nodes = node.getChildNodes();
		// Child elements are only read when the flag is set; only the first matching one is used.
		if (flag != 0) {
			for (int i = 0; i < nodes.getLength(); i++) {
				String name = nodes.item(i).getLocalName();
				// Nodes other than elements and attributes, such as text, have a null local name
				// and are skipped.
				if (name == null)
					continue;
				if (name.equals(lookupStrings[0])) {
					URI uri = URI.decode(nodes.item(i));
					obj.setURI(uri);
					break;
				}
			}
		}
		// This check runs whatever the flag is, so a node with no children at all fails even when
		// no URI was sought; a node holding only whitespace text passes.
		if (nodes.getLength() == 0)
			throw new XmlException(lookupStrings[1]);
		return obj;
	}

	static {
		// Decodes the string table from two encoded pools of length-prefixed chunks.
		String[] strings = new String[4];
		int count = 0;
		String pool = "";
		int poolLength = pool.length();
		int chunkLength = 3;
		int key = 14;
		int pos = -1;
		boolean secondPool = false;
		while (true) {
			pos++;
			// Each chunk is XORed position by position with key ^ mask, the mask cycling over
			// seven values; for example index 8 of the first pool uses 14 ^ 70 = 72.
			char[] chars = pool.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 50;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 49;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 54;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < poolLength) {
				// The char after a chunk gives the next chunk's length, and the pos++ at the loop
				// top steps past it.
				chunkLength = pool.charAt(pos);
				continue;
			}
			if (secondPool)
				break;
			secondPool = true;
			pool = "";
			poolLength = pool.length();
			chunkLength = 10;
			key = 72;
			pos = -1;
		}
		lookupStrings = strings;
		uriTag = lookupStrings[3];
	}
}
