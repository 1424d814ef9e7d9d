/*
 * Writes an element with two optional children to bytes: an opening line from the first decoded
 * name, the image child when Part's static flags are null, the extra child's pre-written bytes
 * when set, and a last line from the second decoded name, which is also exposed as NAME.
 */
package pl.com.galmelix.xml.elements;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * XML element with two optional child elements.
 */
public class BaseElement extends XmlNodeBase {
	public static final String NAME;
	private static final String[] strings;
	
	protected ImageElement part = null;
	protected ExtraElement extra = null;
	
	public BaseElement() {
		super();
	}
	
	public byte[] toBytes(String indent, String indentUnit, String lineSeparator) {
		XmlWriter writer = new XmlWriter(indentUnit, lineSeparator);
		// A non-null flags array suppresses the image child even when part is set, while extra is
		// written regardless of flags.
		int[] flags = Part.getFlags();
		writer.writeIndented((new StringBuilder(String.valueOf(indent)).append(strings[0]).toString()));
		if (flags == null) {
			if (part != null) writer.writeRawBytes(part.serialize(indent, (new StringBuilder(String.valueOf(indentUnit)).toString()), lineSeparator));
		}
		if (extra != null) writer.writeRawBytes(extra.written());
		writer.writeOpenTag((new StringBuilder(String.valueOf(indent)).append(strings[1]).toString()));
		return writer.getOutput();
	}

	// decodes the packed element names
	static {
		// Same segment scheme as the request writer, here with a first segment length of 12 and 91
		// as the base XOR value; the two decoded names fill strings in order.
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int segmentLength = 12;
		int position = -1;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				chars[j] ^= 91 ^ (j % 7 == 0 ? 1 : j % 7 == 1 ? 100 : j % 7 == 2 ? 97 : j % 7 == 3 ? 105 : j % 7 == 4 ? 82 : j % 7 == 5 ? 32 : 112);
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length) {
				break;
			}
			segmentLength = encoded.charAt(position);
		}
		strings = decoded;
		NAME = strings[1];
	}
}
