/*
 * Serializes and parses an XML element with two children: a TextOption key-info entry and a
 * BooleanElement timestamp. fromNode scans a DOM node's children by local name and fills whichever
 * of the two it finds. toBytes writes them back in fixed order between two tags taken from
 * lookupStrings.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureInfo extends NodeBase {
	
	public static final String TAG;
	
	private TextOption keyInfo = null;
	private BooleanElement timestamp = null;
	
	
	public TextOption getKeyInfo() {
		
		return keyInfo;
	}
	public BooleanElement getTimestamp() {
		
		return timestamp;
	}
	public void setKeyInfo(TextOption option) {
		
		keyInfo = option;
	}
	public void setTimestamp(BooleanElement option) {
		
		timestamp = option;
	}
	
	
	public byte[] toBytes(String ending, String indent) {
		
		XmlWriter w = new XmlWriter(ending, indent);
		
		w.writePrefixed(lookupStrings[1], valid);
		// toBytes expects both keyInfo and timestamp to be set, but fromNode sets each one only
		// when a matching child exists.
		w.writeRawBytes(keyInfo.encode(new StringBuilder(String.valueOf(ending))
				.toString(), indent));
		w.writeRawBytes(timestamp.encode(new StringBuilder(String.valueOf(ending))
				.toString(), indent));
		// This final write uses lookupStrings[0], which is also TAG, while the first write used
		// lookupStrings[1].
		w.writeOpenTag(lookupStrings[0]);
		
		return w.getOutput();
	}
	public static SignatureInfo fromNode(Node node)
			throws XmlEngineException {
		
		boolean single = Strings.nullString() != null;
		
		SignatureInfo si = new SignatureInfo();
		si.setNode(node);
		NodeList list = node.getChildNodes();
		
		// Children are matched in document order, so a repeated key-info or timestamp child
		// overwrites the earlier one, and unrecognized names are ignored. When
		// Strings.nullString() returns non-null, both this scan and the empty check below are
		// skipped.
		for (int i = 0; single ? false : i < list.getLength(); i++)
			if (list.item(i).getLocalName() == null)
				continue;
			else if (list.item(i).getLocalName().equals(lookupStrings[3]))
				si.setKeyInfo(TextOption.parse(list.item(i)));
			else if (list.item(i).getLocalName().equals(lookupStrings[4]))
				si.setTimestamp(BooleanElement.parse(list.item(i)));
		
		// Only an empty child list is rejected, so a node lacking either child still returns an
		// instance with that field left null.
		if (single ? false : list.getLength() == 0)
			throw new XmlEngineException(lookupStrings[2]);
		return si;
		
	}

	
	private static final String[] lookupStrings;

	// Decodes the packed lookup strings; every segment after the first is prefixed by its length
	static {
		
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 20;
		int key = 100;
		boolean secondBlock = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 37;
						break;
					case 5:
						mask = 57;
						break;
					default:
						mask = 114;
						break;
				}
				// key is 100 for the first block and 69 for the second; each char is XORed with
				// key ^ mask.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 19;
			key = 69;
			offset = -1;
			secondBlock = true;
		}
		lookupStrings = decoded;
		TAG = lookupStrings[0];
	}
	
}
