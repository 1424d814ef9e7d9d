/*
 * Holds one required SEQUENCE and writes it out unchanged, tagged as a SEQUENCE by default or with
 * whatever tag encode is given.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class SingleWrapper implements ASN1Value {
	public SingleWrapper(SEQUENCE element) {
		// Rejecting null here is what lets getElement and encode assume a value.
		if (element == null) {
			throw new IllegalArgumentException();
		} else {
			this.element = element;
			return;
		}
	}

	public SEQUENCE getElement() {
		return element;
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
		element.encode(tag, outputstream);
	}

	public static SingleFactory getFactory() {
		return factory;
	}

	private SEQUENCE element;
	private static SingleFactory factory = new SingleFactory();
	/**
	 * One static tag shared by all instances.
	 */
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
