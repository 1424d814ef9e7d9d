/*
 * Reads and writes nothing itself: it is a base for a node that serializes to an XML element
 * holding an optional URI attribute, a lead item and a tail body. A static initializer fills a
 * private name table from a packed string. serialize writes the first tag. Only when
 * Counter.serializeMode() returns 0 does it then write the attribute, the bytes of both children
 * and the last tag, all through one XmlWriter whose output is returned.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.Body;
import pl.com.galmelix.xml.element4.UriItem;

public abstract class AbstractRecord extends AbstractXmlNode {
	/**
	 * Filled once by the static initializer: entry 0 is written first, entry 1 names the URI
	 * attribute, and entry 2 ends the output.
	 */
	private final static String[] names;

	/**
	 * Same string as names[2], so the public tag name matches what serialize writes last.
	 */
	public final static String tagName;

	protected UriItem lead = null;
	protected Body tail = null;
	protected URI uri = null;

	static {
		final String[] table = new String[3];
		AbstractRecord.unpack("", 6, 100, table, 0);
		names = table;
		tagName = AbstractRecord.names[2];
	}

	public URI getUri() {
		return this.uri;
	}

	public void setUri(final URI uri) {
		this.uri = uri;
	}

	public UriItem getLead() {
		return this.lead;
	}

	public void setLead(final UriItem lead) {
		this.lead = lead;
	}

	public Body getTail() {
		return this.tail;
	}

	public void setTail(final Body tail) {
		this.tail = tail;
	}

	public byte[] serialize(final String prefix, final String enc, final String indent) {
		// Read once per call, so a single call writes either the full form or only the first tag.
		final int flag = Counter.serializeMode();
		final XmlWriter w = new XmlWriter(enc, indent);

		w.writeIndented(prefix + AbstractRecord.names[0]);

		// the content and the closing tag are only written when the flag is clear
		if (flag == 0) {
			if (this.uri != null) {
				w.writeAttribute(AbstractRecord.names[1], this.uri.toASCIIString());
			}

			w.writeBlankLine(this.dirty);

			// Lead and tail are dereferenced without a check, so both must be set before
			// serializing in this mode; only the uri is optional.
			w.writeRawBytes(this.lead.serialize(prefix, enc + "", indent));
			w.writeRawBytes(this.tail.toBytes(prefix, enc + "", indent));

			w.writeOpenTag(prefix + AbstractRecord.names[2]);
		}

		return w.getOutput();
	}

	/**
	 * Decodes the length-prefixed segments of {@code packed} into {@code table},
	 * starting at {@code count}, and returns the new count.
	 */
	private static int unpack(final String packed, int length, final int salt, final String[] table, int count) {
		int pos = 0;
		while (true) {
			// Each char of a segment is XORed with salt ^ mask(k); k restarts at 0 for every
			// segment.
			final char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				chars[k] = (char) (chars[k] ^ (salt ^ AbstractRecord.mask(k)));
				k++;
			} while (k < chars.length);

			table[count++] = new String(chars).intern();

			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			// After each segment the next char is read as the length of the following one, so the
			// loop ends only when a segment reaches the end of the string.
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Key cycle with period 7 over the position inside a segment, so position 9 gets the same
	 * value as position 2.
	 */
	private static int mask(final int position) {
		switch (position % 7) {
		case 0:
			return 23;
		case 1:
			return 23;
		case 2:
			return 69;
		case 3:
			return 108;
		case 4:
			return 75;
		case 5:
			return 24;
		default:
			return 111;
		}
	}

}
