package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class SequenceOf implements j {
	/**
	 * Wraps the given sequence as is; a null argument makes later calls fail.
	 */
	public SequenceOf(ad sequence) {
		container = sequence;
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

	public void a(ai tag, OutputStream outputstream)
			throws IOException {
		container.a(tag, outputstream);
	}

	public static SequenceFactory getFactory() {
		return factory;
	}

	/**
	 * Every element is cast to SequenceItem, so any other element type throws ClassCastException
	 * here.
	 */
	public SequenceItem[] getItems() {
		// An empty container yields a zero-length array rather than null.
		SequenceItem sequenceitem[] = new SequenceItem[container.a_4()];
		for (int i = 0; i < container.a_4(); i++) {
			sequenceitem[i] = (SequenceItem) container.a(i);
		}

		return sequenceitem;
	}

	private ad container;
	private static SequenceFactory factory = new SequenceFactory();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
