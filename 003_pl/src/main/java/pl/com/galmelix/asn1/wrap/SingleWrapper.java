package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class SingleWrapper implements j {
	/**
	 * A null element is refused up front, so later encoding never runs on a missing value.
	 */
	public SingleWrapper(ad element) {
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
		// No extra wrapping is added: the element itself is written under the given tag.
		element.a(tag, outputstream);
	}

	public static SingleFactory getFactory() {
		return factory;
	}

	private ad element;
	private static SingleFactory factory = new SingleFactory();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
