package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class OptionalWrapper implements j {
	/**
	 * Refuses a null element, so getElement and encoding always have a value to work with.
	 */
	public OptionalWrapper(ad element) {
		if (element == null) {
			throw new IllegalArgumentException();
		} else {
			this.element = element;
			return;
		}
	}

	public ad getElement() {
		return element;
	}

	public ai a_3() {
		return defaultTag;
	}

	public void a(OutputStream outputstream)
			throws IOException {
		a(defaultTag, outputstream);
	}

	public void a(ai tag, OutputStream outputstream)
			throws IOException {
		// The element is written directly under the supplied tag, with no surrounding container of
		// its own.
		element.a(tag, outputstream);
	}

	public static OptionalFactory getFactory() {
		return factory;
	}

	private ad element;
	private static OptionalFactory factory = new OptionalFactory();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
