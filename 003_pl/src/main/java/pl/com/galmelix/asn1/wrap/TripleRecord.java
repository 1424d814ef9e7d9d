package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * Unlike the tagged triple, all three parts may be null, which yields an empty container.
 */
public class TripleRecord implements j {
	public TripleRecord(Leading leading, SequenceOf sequenceof, Flags2 flags2) {
		container = new ad();
		first = leading;
		second = sequenceof;
		third = flags2;
		// Each present part gets context tag 0, 1 or 2 by position, so absent parts leave gaps in
		// numbering rather than shifting later ones.
		if (leading != null) {
			container.a(new K(new ai(0L), leading));
		}
		if (sequenceof != null) {
			container.a(new K(new ai(1L), sequenceof));
		}
		if (flags2 != null) {
			container.a(new K(new ai(2L), flags2));
		}
	}

	/**
	 * Getters return the stored references, null for any part that was not given.
	 */
	public Leading getFirst() {
		return first;
	}

	public SequenceOf getSecond() {
		return second;
	}

	public Flags2 getThird() {
		return third;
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
		// Only the outer tag changes; the positional inner tags are fixed at construction.
		container.a(tag, outputstream);
	}

	public static TripleFactory getFactory() {
		return factory;
	}
	
	private ad container;
	private Leading first;
	private SequenceOf second;
	private Flags2 third;
	
	private static TripleFactory factory = new TripleFactory();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
