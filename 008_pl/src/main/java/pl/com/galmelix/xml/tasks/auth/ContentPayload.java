/*
 * Converts a data-object element holding a URI or an embedded Base64 binary plus a TextTask
 * payload to and from XML. encode writes the parts in a fixed order through an XmlWriter, and
 * decode sends each named child node to the matching decoder or parser. Both read the static array
 * from SigningItem.getObjects(). When that array is non-null, encode skips the prefix and the
 * binary, and decode reads no children. Element names come from lookupNames, which the static
 * initializer fills once, so every index used here must match that initializer's output order.
 */
package pl.com.galmelix.xml.tasks.auth;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

public class ContentPayload extends DataObject {
	private static final String[] lookupNames;
	public static final String tag;
	private TextTask payload = null;
	
	/**
	 * The output order is the prefix, then the binary or the URI, then the payload, then the tag
	 * from lookupNames[5]. getURI() must be set whenever the binary is not written, and payload
	 * must always be set, or a NullPointerException follows.
	 */
	public byte[] encode(final String indent, final String encoding) {
		final XmlBase[] objects = SigningItem.getObjects();
		final XmlWriter xmlWriter = new XmlWriter(indent, encoding);
		// when objects is set, the opening value and the binary are skipped
		if (objects == null) {
			xmlWriter.writePrefixed(ContentPayload.lookupNames[0], super.modified);
		}
		// an embedded binary takes the place of the URI
		if (objects == null && this.getBase64Binary() != null) {
			xmlWriter.writeRawBytes(this.getBase64Binary().encodeXML(indent + "", encoding));
		} else {
			xmlWriter.writeRawBytes(this.getURI().encodeXML(indent + "", encoding));
		}
		xmlWriter.writeRawBytes(this.payload.encode(indent + "", encoding));
		xmlWriter.writeOpenTag(ContentPayload.lookupNames[5]);
		return xmlWriter.getOutput();
	}
	
	/**
	 * If a name repeats, the later child overwrites the earlier value. Children with no local
	 * name, such as text nodes, are skipped, and a child with an unmatched name leaves its field
	 * null.
	 */
	public static ContentPayload decode(final Node node) throws XmlException {
		final ContentPayload contentPayload = new ContentPayload();
		final XmlBase[] objects = SigningItem.getObjects();
		contentPayload.setNode(node);
		final NodeList childNodes = node.getChildNodes();
		if (objects == null) {
			for (int n = 0; n < childNodes.getLength(); n++) {
				final String localName = childNodes.item(n).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(ContentPayload.lookupNames[1])) {
					contentPayload.setURI(URI.decode(childNodes.item(n)));
				} else if (childNodes.item(n).getLocalName().equals(ContentPayload.lookupNames[3])) {
					contentPayload.setBase64Binary(Base64Binary.decode(childNodes.item(n)));
				} else if (childNodes.item(n).getLocalName().equals(ContentPayload.lookupNames[2])) {
					contentPayload.setPayload(TextTask.parse(childNodes.item(n)));
				}
			}
		}
		// This check runs after the loop whatever objects holds, so a childless node fails even
		// when the loop would have read nothing.
		if (childNodes.getLength() == 0) {
			throw new XmlException(ContentPayload.lookupNames[4]);
		}
		return contentPayload;
	}
	
	public TextTask getPayload() {
		return this.payload;
	}
	
	public void setPayload(final TextTask payload) {
		this.payload = payload;
	}
	
	static {
		// each segment is a run of length-prefixed strings; the first length is given separately
		final String[] segments = { "", "" };
		final int[] firstLengths = { 13, 42 };
		final int[] segmentKeys = { 118, 53 };
		final int[] mask = { 67, 49, 74, 70, 32, 19, 46 };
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
		tag = ContentPayload.lookupNames[5];
	}
}
