/*
 * Serializes and parses an XML data object that carries signed data. serialize writes a prefixed
 * start element, then either inline Base64 content or a URI reference, then the signed-data
 * content, then a closing tag; fromNode reads the same three parts back from child elements by
 * local name. Both depend on the shared environment from SigningItemElement: without it, serialize
 * writes only the URI and fromNode reads no children. All element names come from the strings
 * table filled once in the static initializer.
 */
package pl.com.galmelix.xml.tasks.sign;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.URI;

/**
 * <p>
 * Obiekt danych XML zawierający podpisane dane.
 * </p>
 * <p>
 * Klasa dziedziczy po {@link DataObject}
 * </p>
 */
public class SignedDataObject extends DataObject {

	public static final String elementName;

	private SignedData signedData = null;

	public SignedData getSignedData() {
		return signedData;
	}

	public void setSignedData(SignedData signedData) {
		this.signedData = signedData;
	}

	/**
	 * Requires signedData to be set, and a URI whenever Base64 data is absent or the environment
	 * is null, since encodeXML is called on them directly.
	 */
	public byte[] serialize(String nsPrefix, String nsUri) {
		XmlWriter writer = new XmlWriter(nsPrefix, nsUri);
		NodeHolder[] environment = SigningItemElement.getEnvironment();
		if (environment != null) {
			writer.writePrefixed(strings[0], modified);
			// dane wbudowane mają pierwszeństwo przed odwołaniem URI
			if (getBase64Binary() != null) {
				writer.writeRawBytes(getBase64Binary().encodeXML(nsPrefix + "",
						nsUri));
				if (environment == null) {
					NodeHolder.setInstances(new NodeHolder[1]);
				}
			} else {
				writer.writeRawBytes(getURI().encodeXML(nsPrefix + "", nsUri));
			}
		} else {
			writer.writeRawBytes(getURI().encodeXML(nsPrefix + "", nsUri));
		}
		writer.writeRawBytes(signedData.encodeXML(nsPrefix + "", nsUri));
		// Ends the output with strings[4], the same name published as elementName.
		writer.writeOpenTag(strings[4]);
		return writer.getOutput();
	}

	/**
	 * Children with no local name, such as text or comments, are skipped and unknown names
	 * ignored; a repeated name overwrites the earlier value.
	 */
	public static SignedDataObject fromNode(Node node) throws XmlException {
		SignedDataObject dataObject = new SignedDataObject();
		NodeHolder[] environment = SigningItemElement.getEnvironment();
		dataObject.setNode(node);
		NodeList nl = node.getChildNodes();
		if (environment != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				String localName = nl.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(strings[5])) {
					dataObject.setURI(URI.decode(nl.item(i)));
				} else if (localName.equals(strings[3])) {
					dataObject.setBase64Binary(Base64Binary.decode(nl.item(i)));
				} else if (localName.equals(strings[1])) {
					dataObject.setSignedData(SignedData.decode(nl.item(i)));
				}
			}
		}
		// Checked after the loop, so a node without children fails even when the environment is
		// null.
		if (nl.getLength() == 0) {
			throw new XmlException(strings[2]);
		}
		return dataObject;
	}

	private static final String[] strings;

	static {
		String[] buf = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// Each segment is followed by a char giving the next segment's length; once the first
		// packed string is used up, the loop switches to the second with a new key, filling six
		// entries.
		int segmentLength = '\u0010';
		int offset = -1;
		int key = 29;
		boolean lastPart = false;
		while (true) {
			offset++;
			buf[count++] = decodeSegment(
					packed.substring(offset, offset + segmentLength), key);
			offset += segmentLength;
			if (offset < packedLength) {
				segmentLength = packed.charAt(offset);
			} else if (!lastPart) {
				// druga porcja napisów używa innego klucza
				packed = "";
				packedLength = "".length();
				segmentLength = '\u0010';
				offset = -1;
				key = 70;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = buf;
		elementName = strings[4];
	}

	private static String decodeSegment(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			// Each char is XORed with the key and an index-dependent value that repeats every
			// seven positions.
			chars[index] = (char) (chars[index] ^ (key ^ computeRndFromInt(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	@SuppressWarnings("all")
	private static int computeRndFromInt(int rnd) {
		switch (rnd % 7) {
		case 0:
			return 'X';
		case 1:
			return '\u001f';
		case 2:
			return 'w';
		case 3:
			return '\u0015';
		case 4:
			return '0';
		case 5:
			return '\u001f';
		default:
			return 'F';
		}
	}
}
