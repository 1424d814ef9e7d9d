/*
 * Builds a SEQUENCE of up to three SEQUENCE values, each wrapped in an explicit context tag
 * numbered by its position, so a decoder can tell which parts are present even when some are
 * missing.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class TaggedTriple implements ASN1Value {
	public TaggedTriple(SEQUENCE first, SEQUENCE second, SEQUENCE third) {
		// at least one of the elements has to be present
		if (first == null && second == null && third == null) {
			throw new IllegalArgumentException();
		}
		container = new SEQUENCE();
		// Tags stay fixed by position: with only second and third given, the result is SEQUENCE {
		// [1] second, [2] third } with no [0] element.
		if (first != null) {
			this.first = first;
			container.addElement(new EXPLICIT(new Tag(0L), first));
		}
		if (second != null) {
			this.second = second;
			container.addElement(new EXPLICIT(new Tag(1L), second));
		}
		if (third == null) {
			return;
		} else {
			this.third = third;
			container.addElement(new EXPLICIT(new Tag(2L), third));
			return;
		}
	}

	/**
	 * Returns the assembled SEQUENCE with the tag wrappers, not the raw parts.
	 */
	public SEQUENCE getContainer() {
		return container;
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

	public static Header getFactory() {
		return factory;
	}

	private SEQUENCE first;
	private SEQUENCE second;
	private SEQUENCE third;
	private SEQUENCE container;
	private static Header factory = new Header();
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
