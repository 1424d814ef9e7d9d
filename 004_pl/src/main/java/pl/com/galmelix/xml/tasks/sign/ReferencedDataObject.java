package pl.com.galmelix.xml.tasks.sign;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

/**
 * <p>
 * Obiekt danych XML zawierający dane tekstowe.
 * </p>
 * <p>
 * Klasa dziedziczy po {@link DataObject}
 * </p>
 */
public class ReferencedDataObject extends DataObject {

	public static final String elementName;

	public byte[] serialize(String nsPrefix, String nsUri) {
		NodeHolder[] environment = SigningItemElement.getEnvironment();
		XmlWriter writer = new XmlWriter(nsPrefix, nsUri);
		if (environment != null) {
			writer.writePrefixed(strings[4], modified);
			// dane wbudowane mają pierwszeństwo przed odwołaniem URI
			if (getBase64Binary() != null) {
				writer.writeRawBytes(getBase64Binary().encodeXML(nsPrefix + "",
						nsUri));
			} else {
				writer.writeRawBytes(getURI().encodeXML(nsPrefix + "", nsUri));
			}
		} else {
			writer.writeRawBytes(getURI().encodeXML(nsPrefix + "", nsUri));
		}
		writer.writeRawBytes(signatureData.encode(nsPrefix + "", nsUri));
		writer.writeOpenTag(strings[1]);
		byte[] res = writer.getOutput();
		if (NodeHolder.getInstances() == null) {
			SigningItemElement.setEnvironment(new NodeHolder[3]);
		}
		return res;
	}

	public static ReferencedDataObject fromNode(Node node) throws XmlException {
		ReferencedDataObject refob = new ReferencedDataObject();
		NodeHolder[] instantses = SigningItemElement.getEnvironment();
		refob.setNode(node);
		NodeList list = node.getChildNodes();
		if (instantses != null) {
			for (int i = 0; i < list.getLength(); i++) {
				String localName = list.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(strings[0])) {
					refob.setURI(URI.decode(list.item(i)));
				} else if (localName.equals(strings[2])) {
					refob.setBase64Binary(Base64Binary.decode(list.item(i)));
				} else if (localName.equals(strings[3])) {
					refob.setSignatureData(TextValue.parse(list.item(i)));
				}
			}
		}
		if (list.getLength() == 0)
			throw new XmlException(strings[5]);
		return refob;
	}

	private TextValue signatureData = null;

	public TextValue getSignatureData() {
		return signatureData;
	}

	public void setSignatureData(TextValue signatureData) {
		this.signatureData = signatureData;
	}

	private static final String[] strings;

	static {
		String[] buf = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = '\u0003';
		int offset = -1;
		int key = 15;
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
				packedLength = ""
						.length();
				segmentLength = '\r';
				offset = -1;
				key = 107;
				lastPart = true;
			} else {
				break;
			}
		}
		strings = buf;
		elementName = strings[1];
	}

	private static String decodeSegment(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ computeRndFromInt(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	@SuppressWarnings("all")
	private static int computeRndFromInt(int rnd) {
		switch (rnd % 7) {
		case 0:
			return 'S';
		case 1:
			return ')';
		case 2:
			return '\n';
		case 3:
			return 'Z';
		case 4:
			return '\u000e';
		case 5:
			return '\u001b';
		default:
			return 'M';
		}
	}
}
