/*
 * Serializes a request element to bytes through an XmlWriter: an opening line, an optional header
 * attribute, the byte output of the signer, canonicalization method, inherited options and
 * encoder, then a last line with the same name. The static strings array acts as a switch, and the
 * static initializer sets it to a new two-slot array, so by default the header, signer and meta
 * parts are written.
 */
package pl.com.galmelix.xml.element4;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.ColumnNode;
import pl.com.galmelix.xml.elements.Part;
import pl.com.galmelix.xml.signature3.CanonicalizationMethod;

public abstract class RequestWriter extends Part {
	private String header = null;
	private SignatureElement signer = null;
	private ColumnNode encoder = null;
	private CanonicalizationMethod meta = null;
	
	private static String[] strings;
	private static final String[] names;
	
	public RequestWriter() {}

	public CanonicalizationMethod getMeta() {
		return meta;
	}

	public void setMeta(CanonicalizationMethod meta) {
		this.meta = meta;
	}

	public SignatureElement getSigner() {
		return signer;
	}

	public void setSigner(SignatureElement sign) {
		this.signer = sign;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public ColumnNode getEncoder() {
		return encoder;
	}

	public void setEncoder(ColumnNode enc) {
		this.encoder = enc;
	}

	/**
	 * The same indent and indentUnit go to every nested part, so each part handles its own child
	 * indentation; the result is whatever bytes the writer collected.
	 */
	public byte[] write(String indent, String name, String indentUnit, String lineSeparator) {
		XmlWriter writer = new XmlWriter(indentUnit, lineSeparator);
		String[] state = getStrings();
		writer.writeIndented((new StringBuilder(String.valueOf(indent)).append(name).toString()));
		if (state != null) {
			if (header != null) writer.writeAttribute(names[0], header);
			writer.writeBlankLine(true);
		}
		if (state != null) {
			if (signer != null) {
				writer.writeRawBytes(signer.encode(indent, (new StringBuilder(String.valueOf(indentUnit)).toString()), lineSeparator));
			}
		}
		if (state != null) {
			if (meta != null) {
				writer.writeRawBytes(meta.encode(indent, (new StringBuilder(String.valueOf(indentUnit)).toString()), lineSeparator));
			}
		}
		if (options != null) {
			writer.writeRawBytes(options.toBytes(indent, (new StringBuilder(String.valueOf(indentUnit)).toString()), lineSeparator));
		}
		// Example: with strings non-null and options set, options is written and the encoder
		// skipped; with options null, the encoder follows meta; with strings set to null, options
		// is written if present and then the encoder.
		if (options == null || state == null) {
			writer.writeRawBytes(encoder.encode(indent, (new StringBuilder(String.valueOf(indentUnit)).toString()), lineSeparator));
		}
		writer.writeOpenTag((new StringBuilder(String.valueOf(indent)).append(name).toString()));
		return writer.getOutput();
	}

	public static void setStrings(String[] strings) {
		RequestWriter.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}
	
	// decodes the packed attribute names
	static {
		// Each segment is XORed char by char with 72 combined with a seven-value key cycled by
		// index; the char right after a segment gives the next segment's length, starting from 2,
		// and the loop stops once the position reaches the end.
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int segmentLength = 2;
		int position = -1;
		setStrings(new String[2]);
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int j = 0;
			do {
				chars[j] ^= 72 ^ (j % 7 == 0 ? 77 : j % 7 == 1 ? 109 : j % 7 == 2 ? 68 : j % 7 == 3 ? 64 : j % 7 == 4 ? 1 : j % 7 == 5 ? 62 : 107);
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position >= length) {
				break;
			}
			segmentLength = encoded.charAt(position);
		}
		names = decoded;
	}
}
