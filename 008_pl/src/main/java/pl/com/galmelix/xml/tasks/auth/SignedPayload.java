/*
 * Converts a data-object element holding a URI or an embedded Base64 binary plus SignedData to and
 * from XML. It uses the same layout and decode dispatch as ContentPayload but its own name
 * indices. encode also changes shared state: at its end, when XmlBase is initialized, it stores a
 * one-element array through SigningItem.setObjects. After that, encode and decode in both classes
 * take their objects-non-null paths. Names come from lookupNames, which the static initializer
 * builds once.
 */
package pl.com.galmelix.xml.tasks.auth;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.URI;

public class SignedPayload extends DataObject {
	private static final String[] lookupNames;
	public static final String tag;
	private SignedData signedData = null;
	
	public SignedData getSignedData() {
		return this.signedData;
	}
	
	public void setSignedData(final SignedData signedData) {
		this.signedData = signedData;
	}
	
	/**
	 * signedData must be set, and getURI() must be set whenever the binary is not written, or a
	 * NullPointerException follows.
	 */
	public byte[] encode(final String indent, final String encoding) {
		final XmlBase[] objects = SigningItem.getObjects();
		final XmlWriter xmlWriter = new XmlWriter(indent, encoding);
		// when objects is set, the opening value and the binary are skipped
		if (objects == null) {
			xmlWriter.writePrefixed(SignedPayload.lookupNames[1], super.modified);
		}
		// an embedded binary takes the place of the URI
		if (objects == null && this.getBase64Binary() != null) {
			xmlWriter.writeRawBytes(this.getBase64Binary().encodeXML(indent + "", encoding));
		} else {
			xmlWriter.writeRawBytes(this.getURI().encodeXML(indent + "", encoding));
		}
		xmlWriter.writeRawBytes(this.signedData.encodeXML(indent + "", encoding));
		xmlWriter.writeOpenTag(SignedPayload.lookupNames[5]);
		// The bytes are taken before the shared state changes, so this call's own output still
		// follows the objects value read at its start.
		final byte[] toByteArray = xmlWriter.getOutput();
		if (!XmlBase.isNotInitialized()) {
			SigningItem.setObjects(new XmlBase[1]);
		}
		return toByteArray;
	}
	
	public static SignedPayload decode(final Node node) throws XmlException {
		final XmlBase[] objects = SigningItem.getObjects();
		final SignedPayload signedPayload = new SignedPayload();
		signedPayload.setNode(node);
		final NodeList childNodes = node.getChildNodes();
		if (objects == null) {
			for (int n = 0; n < childNodes.getLength(); n++) {
				final String localName = childNodes.item(n).getLocalName();
				if (localName == null) {
					continue;
				}
				// Here index 4 selects the URI, 0 the binary and 3 the signed data, while index 2
				// is the error message below.
				if (localName.equals(SignedPayload.lookupNames[4])) {
					signedPayload.setURI(URI.decode(childNodes.item(n)));
				} else if (childNodes.item(n).getLocalName().equals(SignedPayload.lookupNames[0])) {
					signedPayload.setBase64Binary(Base64Binary.decode(childNodes.item(n)));
				} else if (childNodes.item(n).getLocalName().equals(SignedPayload.lookupNames[3])) {
					signedPayload.setSignedData(SignedData.decode(childNodes.item(n)));
				}
			}
		}
		if (childNodes.getLength() == 0) {
			throw new XmlException(SignedPayload.lookupNames[2]);
		}
		return signedPayload;
	}
	
	static {
		// each segment is a run of length-prefixed strings; the first length is given separately
		final String[] segments = { "", "" };
		// firstLengths gives each segment's first string length, and every later length is the
		// char code at the current position, which is then skipped. Each char k is XORed with
		// segmentKeys[segment] ^ mask[k % 7], so k = 9 uses mask[2]. The results are interned into
		// names in order across both segments.
		final int[] firstLengths = { 12, 3 };
		final int[] segmentKeys = { 17, 46 };
		final int[] mask = { 17, 59, 111, 57, 94, 125, 56 };
		final String[] names = new String[6];
		int n = 0;
		for (int segment = 0; segment < segments.length; segment++) {
			final String data = segments[segment];
			final int length = data.length();
			int pos = 0;
			int count = firstLengths[segment];
			while (true) {
				final char[] chars = data.substring(pos, pos + count).toCharArray();
				int k = 0;
				do {
					chars[k] = (char) (chars[k] ^ (segmentKeys[segment] ^ mask[k % 7]));
					k++;
				} while (k < chars.length);
				names[n++] = new String(chars).intern();
				pos += count;
				if (pos >= length) {
					break;
				}
				count = data.charAt(pos);
				pos++;
			}
		}
		lookupNames = names;
		tag = SignedPayload.lookupNames[5];
	}
}
