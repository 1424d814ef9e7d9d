/*
 * Wraps a single non-null SEQUENCE and encodes it directly, under the SEQUENCE tag unless the
 * caller passes another tag.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class OptionalWrapper implements ASN1Value {
	public OptionalWrapper(SEQUENCE element) {
		// Null is rejected here so that encode can dereference element without checking.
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

	/**
	 * Returns one shared factory instance created when the class loads.
	 */
	public static OptionalFactory getFactory() {
		return factory;
	}

	private SEQUENCE element;
	private static OptionalFactory factory = new OptionalFactory();
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
