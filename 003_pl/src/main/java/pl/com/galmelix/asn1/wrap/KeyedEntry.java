/*
 * Builds a SEQUENCE of a Name, a UTCTime and an optional INTEGER once in the constructor, keeps
 * each part for the getters, and encodes that prebuilt SEQUENCE, under the SEQUENCE tag by default
 * or under a caller-supplied tag.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.Name;

public class KeyedEntry implements ASN1Value {
	public KeyedEntry(Name header, UTCTime first, INTEGER second) {
		this.first = first;
		this.second = second;
		this.header = header;
		container = new SEQUENCE();
		container.addElement(header);
		container.addElement(first);
		// A null second is left out, so the encoding then has two elements rather than three.
		if (second == null) {
			return;
		} else {
			container.addElement(second);
			return;
		}
	}

	public UTCTime getFirst() {
		return first;
	}

	public Name getHeader() {
		return header;
	}

	public INTEGER getSecond() {
		return second;
	}

	public Tag getTag() {
		return defaultTag;
	}

	public void encode(OutputStream outputstream)
			throws IOException {
		encode(defaultTag, outputstream);
	}

	public void encode(Tag tag, OutputStream outputstream)
			throws IOException {
		container.encode(tag, outputstream);
	}

	public static KeyedEntryFactory getFactory() {
		return factory;
	}

	private UTCTime first;
	private INTEGER second;
	private Name header;
	private SEQUENCE container;
	private static KeyedEntryFactory factory = new KeyedEntryFactory();
	/**
	 * Static and package-visible, so one value serves every instance.
	 */
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
