/*
 * Binds an eArchiwum metadata element that holds at most one URI child. decode keeps the first
 * child whose local name matches strings[0], and encodeXML writes the element, the URI if one is
 * set, and the closing tag. Names come from the four-part string table that the static initializer
 * builds at class load.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML binding of eArchiwum metadata.
 */
public class EarchiwumMetadata extends NodeHolder {
	public static final String ELEMENT_NAME;
	private URI uri = null;
	private static final String[] strings;

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public byte[] encodeXML(String encoding, String prefix) {
		// Uses strings[1] as the element name; the three-argument form writes the same content
		// under a name the caller picks.
		return encodeXML(strings[1], encoding, prefix);
	}

	public byte[] encodeXML(String element, String encoding, String prefix) {
		boolean f = DataObject.isEnabled();
		XmlWriter xw = new XmlWriter(encoding, prefix);
		// When DataObject.isEnabled() is false, only this prefixed element is written, with no URI
		// and no closing tag.
		xw.writePrefixed(element, super.modified);
		if (f) {
			if (uri != null)
				xw.writeRawBytes(uri.encodeXML(encoding, prefix));
			xw.writeOpenTag(element);
		}
		return xw.getOutput();
	}

	public static EarchiwumMetadata decode(Node node) throws XmlException {
		EarchiwumMetadata metadata = new EarchiwumMetadata();
		metadata.setNode(node);
		boolean f = DataObject.isEnabled();
		NodeList items = node.getChildNodes();
		// The break keeps the first matching child and ignores later matches; non-element children
		// return a null local name and are passed over.
		for (int i = 0; f && i < items.getLength(); i++) {
			if (items.item(i).getLocalName() != null
					&& items.item(i).getLocalName().equals(
							strings[0])) {
				URI uri = URI.decode(items.item(i));
				metadata.setURI(uri);
				break;
			}
		}
		// Only a node with no children at all fails; whitespace text counts as a child, so such an
		// element decodes with uri still null.
		if (items.getLength() == 0)
			throw new XmlException(strings[2]);
		return metadata;
	}

	// Decodes the packed string table: two blocks of length-prefixed parts,
	// each character XOR-ed with the block key and a 7-entry table.
	static {
		String[] decodedStrings = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first part is 3 characters long, and each later length is read from the character
		// after the previous part; the second block restarts with length 37 and key 67.
		int partLength = 3;
		int position = -1;
		int key = 28;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] characters = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask = index % 7;
				characters[index] ^= key ^ (mask == 0 ? 37 : mask == 1 ? 73
						: mask == 2 ? 51 : mask == 3 ? 98 : mask == 4 ? 52
								: mask == 5 ? 111 : 43);
				index++;
			} while (index < characters.length);
			decodedStrings[count++] = new String(characters).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = 37;
			position = -1;
			key = 67;
		}
		strings = decodedStrings;
		// ELEMENT_NAME is the last of the four decoded parts.
		ELEMENT_NAME = strings[3];
	}
}
