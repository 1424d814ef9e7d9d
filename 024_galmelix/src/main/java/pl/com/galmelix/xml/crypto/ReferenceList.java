/*
 * Holds a reference list as two ordered collections, URIs read from location children and binary
 * data entries, and converts between that form and XML. parse walks a DOM node's children, turning
 * location children into URIs and data children into BinaryDataElement objects, and rejects any
 * URI seen twice across both kinds. toBytes writes them back through an XmlWriter in the same
 * order, URIs first. Element names and error texts come from the strings table, which is filled
 * once when the class loads.
 */
package pl.com.galmelix.xml.crypto;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BinaryDataElement;

public class ReferenceList extends XmlNodeBase {
	public static final String elementName;

	/**
	 * getUris hands out this live list, and setUris refills the same instance rather than
	 * replacing it, so references obtained earlier stay current.
	 */
	private ArrayList<URI> uris;

	/**
	 * setEntries replaces this reference instead of copying, so the caller's list becomes the
	 * stored one.
	 */
	private ArrayList<BinaryDataElement> entries;

	/**
	 * Filled in order by the static block; slot 9 is also elementName, and the other slots supply
	 * tag names and parts of error messages.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		int chunkLength = '*';
		int offset = -1;
		int key = 112;
		boolean lastBlock = false;
		// the constants are packed in two blocks; each chunk after the first is prefixed by its length
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 42;
					break;
				}
				// Each char is XORed with the block key combined with a mask chosen by position
				// modulo 7; for example, the char at index 7 reuses the index 0 mask, 76.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				// The char right after a chunk holds the next chunk's length, and the offset
				// increment at the top of the loop then steps past it.
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block, which has its own first chunk length and key; the loop
			// stops once that block is consumed.
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '(';
			offset = -1;
			key = 122;
			lastBlock = true;
		}
		strings = decoded;
		elementName = strings[9];
	}

	public ReferenceList() {
		this.uris = new ArrayList<URI>();
		this.entries = new ArrayList<BinaryDataElement>();
	}

	public List<URI> getUris() {
		return this.uris;
	}

	private void setUris(List<URI> uris) {
		this.uris.clear();
		this.uris.addAll(uris);
	}

	public ArrayList<BinaryDataElement> getEntries() {
		return this.entries;
	}

	private void setEntries(ArrayList<BinaryDataElement> entries) {
		this.entries = entries;
	}

	/**
	 * Writes the opening element, then one location per URI built from its ASCII form, then a
	 * fresh copy of each entry holding only its data and URI, and finally the tag named by
	 * strings[9]. i is reset to 0 between the loops so the entry loop starts at the first entry.
	 * When flag is 0, each loop ends after one item.
	 */
	public byte[] toBytes(String prefix, String nsUrl) {
		int flag = Guard.value();
		XmlWriter o = new XmlWriter(prefix, nsUrl);
		o.writePrefixed(strings[2], valid);
		int i = 0;
		while (true) {
			if (i >= this.uris.size()) {
				i = 0;
				break;
			}
			FileLocation l = new FileLocation();
			l.setHeader(this.uris.get(i).toASCIIString());
			o.writeRawBytes(l.decodeBytes(prefix, nsUrl));
			i++;
			if (flag == 0) {
				break;
			}
		}
		while (true) {
			if (i >= this.entries.size()) {
				o.writeOpenTag(strings[9]);
				break;
			}
			BinaryDataElement ent = new BinaryDataElement();
			ent.setData(this.entries.get(i).getData());
			ent.setUri(this.entries.get(i).getUri());
			o.writeRawBytes(ent.encode(prefix, nsUrl));
			i++;
			if (flag == 0) {
				break;
			}
		}
		return o.getOutput();
	}

	/**
	 * Only children with a local name are examined: text and comment nodes give null and are
	 * skipped, and children with other names are ignored. A URI that fails to parse, or one
	 * already seen, raises XmlException naming the node. seenUris is shared by locations and
	 * entries, so the same URI cannot appear under both. An entry without a URI is kept unchecked.
	 */
	public static ReferenceList parse(Node referenceList) throws XmlException {

		ReferenceList refList = new ReferenceList();
		int flag = Guard.value();
		refList.setNode(referenceList);
		NodeList nodes = referenceList.getChildNodes();
		ArrayList<URI> uris = new ArrayList<URI>();
		ArrayList<BinaryDataElement> entries = new ArrayList<BinaryDataElement>();
		ArrayList<URI> seenUris = new ArrayList<URI>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (flag == 0) {
				return refList;
			}
			String localName = nodes.item(i).getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(strings[3])) {
				FileLocation refNode = FileLocation.parseLocation(nodes.item(i));
				try {
					uris.add(refNode.toUri());
					if (seenUris.contains(refNode.toUri())) {
						throw new XmlException(strings[7] + refNode + strings[1]
								+ strings[9]);
					}
					seenUris.add(refNode.toUri());
				} catch (URISyntaxException e) {
					throw new XmlException(strings[0] + refNode + strings[4]
							+ strings[9]);
				}
				continue;
			}
			// The local name is read again here and is non-null, since the null case already
			// continued above.
			if (nodes.item(i).getLocalName().equals(strings[6])) {
				BinaryDataElement ent = BinaryDataElement.parse(nodes.item(i));
				URI entUri = ent.getUri();
				if (entUri != null) {
					if (seenUris.contains(entUri)) {
						throw new XmlException(strings[5] + entUri + strings[4]
								+ strings[9]);
					}
					seenUris.add(entUri);
				}
				entries.add(ent);
			}
		}
		refList.setUris(uris);
		if (flag == 0) {
			return refList;
		}
		refList.setEntries(entries);
		// This check runs after the loop, so only a node with no children at all fails; a node
		// whose children are only text passes with empty lists.
		if (nodes.getLength() == 0) {
			throw new XmlException(strings[8]);
		}
		return refList;
	}

}
