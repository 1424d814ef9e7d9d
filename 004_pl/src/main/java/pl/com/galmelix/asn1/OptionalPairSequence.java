/*
 * Models a SEQUENCE of an OBJECT_IDENTIFIER followed by an optional SEQUENCE of attributes. It
 * keeps the parts both as fields for reading and as an internal SEQUENCE used for encoding.
 * OptionalPairSequenceDecoder builds instances with one or both parts, depending on whether the
 * attributes were present.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class OptionalPairSequence implements ASN1Value {

	/**
	 * Filled once by a constructor; encode writes this container, so its contents alone decide the
	 * output.
	 */
	private SEQUENCE container = new SEQUENCE();
	private OBJECT_IDENTIFIER name;
	private SEQUENCE attributes;
	private static final Tag tag = SEQUENCE.TAG;
	private final static OptionalPairSequenceDecoder decoder = new OptionalPairSequenceDecoder();

	public OptionalPairSequence(OBJECT_IDENTIFIER name, SEQUENCE attributes) {

		this.container.addElement(name);
		this.container.addElement(attributes);
		this.name = name;
		this.attributes = attributes;

	}

	/**
	 * Leaves attributes null, so the encoded SEQUENCE holds the identifier alone.
	 */
	public OptionalPairSequence(OBJECT_IDENTIFIER name) {

		this.container.addElement(name);
		this.name = name;
	}

	public OBJECT_IDENTIFIER getName() {
		return name;
	}

	public SEQUENCE getAttributes() {
		return attributes;
	}

	/**
	 * Copies each attribute element into an array, casting it to AttributeEntry and throwing
	 * ClassCastException for any other element type. With no attributes and a null getStrings
	 * array, it returns an empty array instead of failing on size().
	 */
	public AttributeEntry[] getAttributeArray() {
		String[] flags = GeneralNameDecoder.getStrings();

		SEQUENCE alc = attributes;

		if (flags == null) {
			if (alc == null) {
				return new AttributeEntry[0];
			}
			alc = attributes;
		}

		AttributeEntry al[] = new AttributeEntry[alc.size()];

		for (int i = 0; i < al.length; i++) {
			if (flags != null) {
				return al;

			}

			al[i] = (AttributeEntry) attributes.elementAt(i);
		}

		return al;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream ostream)
			throws IOException {
		container.encode(ostream);
	}

	/**
	 * Encodes with the caller's tag in place of the universal SEQUENCE tag, for implicit tagging.
	 */
	public void encode(Tag tag, OutputStream ostream)
			throws IOException {
		container.encode(tag, ostream);
	}

	public static OptionalPairSequenceDecoder getDecoder() {
		return decoder;
	}

	static Tag getDefaultTag() {
		return tag;
	}

}
