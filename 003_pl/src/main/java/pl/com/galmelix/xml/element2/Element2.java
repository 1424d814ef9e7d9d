/*
 * Models an element with an optional URI attribute, a caption node and a grouped body, and
 * serializes them to XML bytes. toBytes writes the tag, the URI when set, the caption's and body's
 * own encodings, and then a closing tag entry. The names it writes come from a table that the
 * static block fills when the class loads.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public abstract class Element2 extends XmlNodeHolder {

	public static final String tagName;

	protected UriNode caption = null;
	protected GroupElement body = null;
	protected URI uri = null;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public UriNode getCaption() {
		return caption;
	}

	public void setCaption(UriNode caption) {
		this.caption = caption;
	}

	public GroupElement getBody() {
		return body;
	}

	public void setBody(GroupElement body) {
		this.body = body;
	}

	/**
	 * Caption and body are dereferenced without a null check, so both must be set before calling.
	 * Children get the same prefix and an equal indentation string, and their bytes are copied in
	 * order.
	 */
	public byte[] toBytes(String prefix, String indentation, String lineEnd) {
		XmlWriter w = new XmlWriter(indentation, lineEnd);
		w.writeIndented(prefix + lookupNames[0]);
		if (uri != null)
			w.writeAttribute(lookupNames[2], uri.toASCIIString());
		w.writeBlankLine(active);
		w.writeRawBytes(caption.encode(prefix, indentation + "", lineEnd));
		w.writeRawBytes(body.serialize(prefix, indentation + "", lineEnd));
		w.writeOpenTag(prefix + lookupNames[1]);
		return w.getOutput();
	}

	// Decodes the name table from its packed text.
	private static final String[] lookupNames;
	static {
		String[] dict = new String[3];
		int dictPtr = 0;
		String encrypedText = "";
		int encrypedTextLen = encrypedText.length();
		int patternLen = 6;
		int segmentStartIndex = -1;
		int key = 102;
		// Each pass decodes one segment: every char is XORed with key ^ mask, where the mask
		// cycles by position mod 7, so position 0 uses 102 ^ 27 = 125.
		while (true) {
			segmentStartIndex++;
			char[] chars = encrypedText.substring(segmentStartIndex, segmentStartIndex + patternLen).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0: mask = 27; break;
				case 1: mask = 29; break;
				case 2: mask = 54; break;
				case 3: mask = 34; break;
				case 4: mask = 59; break;
				case 5: mask = 108; break;
				default: mask = 86; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			dict[dictPtr++] = new String(chars).intern();
			segmentStartIndex += patternLen;
			if (segmentStartIndex < encrypedTextLen) {
				// The char right after a segment gives the length of the next segment, and the
				// pre-increment at the top of the loop steps past it.
				patternLen = encrypedText.charAt(segmentStartIndex);
				continue;
			}
			break;
		}
		lookupNames = dict;
		tagName = lookupNames[1];
	}

}
