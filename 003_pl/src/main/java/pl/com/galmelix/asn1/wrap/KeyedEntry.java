package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.l;

/**
 * Fields are encoded in the order header, first, then second when present.
 */
public class KeyedEntry implements j {
	public KeyedEntry(l header, ao first, ay second) {
		this.first = first;
		this.second = second;
		this.header = header;
		container = new ad();
		// Header and first are added unconditionally, so null here is passed straight to the
		// container.
		container.a(header);
		container.a(first);
		// Only the trailing element may be omitted, which keeps the leading positions stable for
		// decoding.
		if (second == null) {
			return;
		} else {
			container.a(second);
			return;
		}
	}

	public ao getFirst() {
		return first;
	}

	public l getHeader() {
		return header;
	}

	public ay getSecond() {
		return second;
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
		// Encoding delegates to the container, with the given tag on the outer sequence.
		container.a(tag, outputstream);
	}

	public static KeyedEntryFactory getFactory() {
		return factory;
	}

	private ao first;
	private ay second;
	private l header;
	private ad container;
	private static KeyedEntryFactory factory = new KeyedEntryFactory();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
