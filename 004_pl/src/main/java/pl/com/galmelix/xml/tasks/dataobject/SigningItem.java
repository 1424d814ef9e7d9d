/*
 * Builds a signing item from a DOM element and writes it back as XML bytes. decodeItem copies an
 * optional attribute into uri and matches each child's local name against entries of STRINGS,
 * handing that child to the parser of its type. encodeXML writes the same parts in a fixed order
 * (transform, optional time stamp, key info, reference, optional signing result) by appending each
 * part's own encoded bytes. Both directions depend on STRINGS, which the static block fills before
 * any method can run.
 */
package pl.com.galmelix.xml.tasks.dataobject;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;

public class SigningItem extends AbstractSigningItem {

	/**
	 * All parts start as null, but encodeXML calls transform, keyInfo and reference without
	 * checking them, so those three must be set before encoding.
	 */
	public SigningItem() {
		super();
		this.uri = null;
		this.transform = null;
		this.timeStamp = null;
		this.keyInfo = null;
		this.reference = null;
    }

	private static final long serialVersionUID = -8665451621654089573L;
	public static final String ELEMENT_NAME;

	private String uri;
	private EncodedBinaryObject transform;
	private DataTimeStampToAttach timeStamp;
	private EncodedDataObject keyInfo;
	private Request reference;

	private static final String[] STRINGS;

	// Decodes the obfuscated string table.
	static {
		String[] strings = new String[10];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '3';
		int pos = -1;

		// Each pass decodes one chunk, skips pos past it, then reads the next chunk's length from
		// the character at pos; the loop stops once pos reaches the data length.
		while (true) {
			pos++;
			strings[count++] = decodeChunk(data.substring(pos, pos + chunkLength), 61);
			pos += chunkLength;
			if (pos >= length) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		data = "";
		length = "".length();
		chunkLength = '\u0016';
		pos = -1;

		while (true) {
			pos++;
			strings[count++] = decodeChunk(data.substring(pos, pos + chunkLength), 61);
			pos += chunkLength;
			if (pos >= length) {
				break;
			}
			chunkLength = data.charAt(pos);
		}

		STRINGS = strings;
		// ELEMENT_NAME shares entry 6 with the tag that encodeXML writes last.
		ELEMENT_NAME = SigningItem.STRINGS[6];
	}

	public String getUri() {
	    return this.uri;
    }

	public void setUri(String uri) {
	    this.uri = uri;
    }

	public EncodedBinaryObject getTransform() {
		return transform;
	}

	public void setTransform(EncodedBinaryObject transform) {
		this.transform = transform;
	}

	public DataTimeStampToAttach getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(DataTimeStampToAttach timeStamp) {
		this.timeStamp = timeStamp;
	}

	public EncodedDataObject getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(EncodedDataObject keyInfo) {
		this.keyInfo = keyInfo;
	}

	public Request getReference() {
		return reference;
	}

	public void setReference(Request reference) {
		this.reference = reference;
	}

	@Override
	public byte[] encodeXML(String encoding, String headers) {
		XmlWriter xmlWriter = new XmlWriter(encoding, headers);
		xmlWriter.writeIndented(SigningItem.STRINGS[8]);

		// The attribute is left out entirely when uri is null rather than written empty.
		if (this.uri != null) {
			xmlWriter.writeAttribute(SigningItem.STRINGS[5], this.uri);
		}
		xmlWriter.writeBlankLine(modified);
		// Child parts are encoded separately with the same encoding and headers and spliced in as
		// raw bytes, so the output order here fixes their order in the XML.
		xmlWriter.writeRawBytes(transform.encode(encoding + "", headers));

		if (this.timeStamp != null) {
			xmlWriter.writeRawBytes(this.timeStamp.encodeXML(encoding + "", headers));
		}

		xmlWriter.writeRawBytes(this.keyInfo.encode(encoding + "", headers));
		xmlWriter.writeRawBytes(this.reference.build(encoding + "", headers));

		if (this.signingResult != null) {
			xmlWriter.writeRawBytes(this.signingResult.encodeXML(encoding + "", headers));
		}

		xmlWriter.writeOpenTag(SigningItem.STRINGS[6]);
		byte[] output = xmlWriter.getOutput();

		return output;
	}

	public static SigningItem decodeItem(Node node) throws XmlException {
		SigningItem signingItem = new SigningItem();
		signingItem.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
		Node uriAttribute = attributes.getNamedItem(SigningItem.STRINGS[3]);

		if (uriAttribute != null) {
			signingItem.setUri(attributes.getNamedItem(SigningItem.STRINGS[3]).getNodeValue());
		}

		NodeList childNodes = node.getChildNodes();
		int i = 0;

		// Every child is scanned with no break, so if a name repeats, the last matching child
		// wins; children with unknown names are ignored.
		while (i < childNodes.getLength()) {
			String localName = childNodes.item(i).getLocalName();
			// Nodes without a local name, such as text nodes, are skipped.
			if (localName != null) {
				if (localName.equals(SigningItem.STRINGS[7])) {
					Node node2 = childNodes.item(i);
					signingItem.setTransform(EncodedBinaryObject.parse(node2));
				} else if (childNodes.item(i).getLocalName().equals(SigningItem.STRINGS[4])) {
					Node node2 = childNodes.item(i);
					signingItem.setTimeStamp(DataTimeStampToAttach.decode(node2));
				} else if (childNodes.item(i).getLocalName().equals(SigningItem.STRINGS[1])) {
					Node node2 = childNodes.item(i);
					signingItem.setSigningResult(SigningResult.decode(node2));
				} else if (childNodes.item(i).getLocalName().equals(SigningItem.STRINGS[2])) {
					Node node2 = childNodes.item(i);
					signingItem.setKeyInfo(EncodedDataObject.parse(node2));
				} else if (childNodes.item(i).getLocalName().equals(SigningItem.STRINGS[9])) {
					Node node2 = childNodes.item(i);
					signingItem.setReference(Request.parse(node2));
				}
			}

			i++;
		}

		// Only a node with no children at all is rejected; a node holding just one whitespace text
		// node passes and returns an item with every part still null.
		if (childNodes.getLength() == 0) {
			throw new XmlException(SigningItem.STRINGS[0]);
		} else {
			return signingItem;
		}
	}

	/**
	 * The do-while reads chars[0] before testing the length, so the chunk must hold at least one
	 * character.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int k = 0;
		do {
			int mask;
			switch (k % 7) {
			case 0:
				mask = 77;
				break;
			case 1:
				mask = 47;
				break;
			case 2:
				mask = 97;
				break;
			case 3:
				mask = 127;
				break;
			case 4:
				mask = 77;
				break;
			case 5:
				mask = 89;
				break;
			default:
				mask = 1;
				break;
			}
			// Each character is XORed with key ^ mask, where mask cycles through seven values by
			// position; with key 61 at position 0 that is 61 ^ 77 = 112. Applying the same step
			// twice restores the input.
			chars[k] = (char) (chars[k] ^ (key ^ mask));
			k++;
		} while (k < chars.length);
		return new String(chars).intern();
	}
}
