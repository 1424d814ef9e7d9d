package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * Encodes up to three optional elements, each under its own context tag 0, 1 or 2, in that fixed
 * order.
 */
public class TaggedTriple implements j {
	public TaggedTriple(ad first, ad second, ad third) {
		// at least one of the elements has to be present
		if (first == null && second == null && third == null) {
			throw new IllegalArgumentException();
		}
		container = new ad();
		if (first != null) {
			this.first = first;
			// Tag numbers are positional: moving an element shifts what a decoder reads as index
			// 0, 1 or 2.
			container.a(new K(new ai(0L), first));
		}
		if (second != null) {
			this.second = second;
			container.a(new K(new ai(1L), second));
		}
		if (third == null) {
			return;
		} else {
			this.third = third;
			container.a(new K(new ai(2L), third));
			return;
		}
	}

	public ad getContainer() {
		return container;
	}

	public ai a_3() {
		return defaultTag;
	}

	public void a(OutputStream outputstream)
			throws IOException {
		a(defaultTag, outputstream);
	}

	/**
	 * The caller's tag replaces the default on the outer container only; inner tags stay as built.
	 */
	public void a(ai tag, OutputStream outputstream)
			throws IOException {
		container.a(tag, outputstream);
	}

	public static Header getFactory() {
		return factory;
	}

	private ad first;
	private ad second;
	private ad third;
	private ad container;
	private static Header factory = new Header();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
