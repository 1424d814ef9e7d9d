/*
 * Serializes and parses an XML element made of a list of XmlElement items, an EntryList trailer
 * and a SignatureInfo. fromNode sends each DOM child to the matching parser by local name and
 * hands signature parsing to SignatureInfo.fromNode. toBytes writes the items in list order and
 * then the signature, between two tags taken from lookupStrings.
 */
package pl.com.galmelix.xml.element2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class SignedDocument extends NodeBase {
	
	public static final String TAG;
	
	/**
	 * This starts as an empty list that fromNode appends to through getItems. setItems replaces
	 * the reference, so later appends go into the list the caller passed.
	 */
	private List<XmlElement> items = new ArrayList<XmlElement>();
	private EntryList trailer = null;
	private SignatureInfo signature = null;
	
	
	public SignatureInfo getSignature() {
		
		return signature;
	}
	public void setSignature(SignatureInfo info) {
		
		signature = info;
	}

	
	public byte[] toBytes(String ending, String indent) {
		
		XmlWriter w = new XmlWriter(ending, indent);
		boolean singleTag = Strings.nullString() != null;
		
		w.writePrefixed(lookupStrings[3], valid);
		Iterator<XmlElement> i = items.iterator();
		
		// When the Strings.nullString() flag is set, the items, the signature and the final tag
		// are all skipped.
		while (singleTag ? false : i.hasNext())
			w.writeRawBytes(i.next().serialize(new StringBuilder(
					String.valueOf(ending)).toString(), indent));
		
		if (!singleTag) {
			// The signature bytes come from SignatureInfo.toBytes, which needs both of its
			// children set.
			if (signature != null)
				w.writeRawBytes(signature.toBytes(ending, indent));
			w.writeOpenTag(lookupStrings[4]);
		}
		
		return w.getOutput();
	}
	public static SignedDocument fromNode(Node node)
			throws XmlException {
		
		boolean single = Strings.nullString() != null;
		
		SignedDocument sd = new SignedDocument();
		sd.setNode(node);
		NodeList list = node.getChildNodes();
		// Items accumulate in document order, while a repeated trailer or signature child replaces
		// the earlier one; nodes with other names are ignored.
		for (int i = 0; single ? false : i < list.getLength(); i++)
			if (list.item(i).getLocalName() == null)
				continue;
			else if (list.item(i).getLocalName().equals(lookupStrings[0]))
				sd.getItems().add(XmlElement.parse(list.item(i)));
			else if (list.item(i).getLocalName().equals(lookupStrings[2]))
				sd.setTrailer(EntryList.parse(list.item(i)));
			else if (list.item(i).getLocalName().equals(lookupStrings[1]))
				sd.setSignature(SignatureInfo.fromNode(list.item(i)));
		
		// Only an empty child list raises XmlEngineException with lookupStrings[5]; a node without
		// items yields an empty list.
		if (single ? false : list.getLength() == 0)
			throw new XmlEngineException(lookupStrings[5]);
		return sd;
		
	}
	
	public List<XmlElement> getItems() {
		
		return items;
	}
	public EntryList getTrailer() {
		
		return trailer;
	}
	
	public void setItems(List<XmlElement> values) {
		
		items = values;
	}
	public void setTrailer(EntryList value) {
		
		trailer = value;
	}

	
	private static final String[] lookupStrings;

	// Decodes the packed lookup strings; every segment after the first is prefixed by its length
	static {
		
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 18;
		int key = 29;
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
						mask = 62;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 10;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 99;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				// The length is read from the char just after the previous segment, and the loop's
				// offset++ then starts the next segment one position past it.
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 14;
			key = 58;
			offset = -1;
			secondBlock = true;
		}
		lookupStrings = decoded;
		// TAG is lookupStrings[4], the same name that toBytes writes last.
		TAG = lookupStrings[4];
	}
	
}
