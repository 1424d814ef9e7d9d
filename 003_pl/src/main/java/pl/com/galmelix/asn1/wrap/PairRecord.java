package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class PairRecord implements j {
	/**
	 * The choice is always added first; the keyed entry follows only when present.
	 */
	public PairRecord(ChoiceWrapper choicewrapper, KeyedEntry keyedentry) {
		container = new ad();
		first = choicewrapper;
		// Added without a null check, so a null choice goes straight to the container.
		container.a(choicewrapper);
		second = keyedentry;
		// Omitting the second part keeps the choice at position zero, so decoding order is
		// unchanged.
		if (keyedentry == null) {
			return;
		} else {
			container.a(keyedentry);
			return;
		}
	}

	public ChoiceWrapper getFirst() {
		return first;
	}

	public KeyedEntry getSecond() {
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
		container.a(tag, outputstream);
	}

	public static PairFactory getFactory() {
		return factory;
	}

	private ChoiceWrapper first;
	private KeyedEntry second;
	private ad container;
	private static PairFactory factory = new PairFactory();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
