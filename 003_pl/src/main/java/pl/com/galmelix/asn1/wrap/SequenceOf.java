package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class SequenceOf implements ASN1Value {
	/**
	 * Wraps the given sequence as is; a null argument makes later calls fail.
	 */
	public SequenceOf(SEQUENCE sequence) {
		container = sequence;
	}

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

	public static SequenceFactory getFactory() {
		return factory;
	}

	/**
	 * Every element is cast to SequenceItem, so any other element type throws ClassCastException
	 * here.
	 */
	public SequenceItem[] getItems() {
		// An empty container yields a zero-length array rather than null.
		SequenceItem sequenceitem[] = new SequenceItem[container.size()];
		for (int i = 0; i < container.size(); i++) {
			sequenceitem[i] = (SequenceItem) container.elementAt(i);
		}

		return sequenceitem;
	}

	private SEQUENCE container;
	private static SequenceFactory factory = new SequenceFactory();
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
