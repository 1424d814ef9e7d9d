/*
 * Pairs a ChoiceWrapper with an optional KeyedEntry in a SEQUENCE built once in the constructor;
 * the getters return the parts as passed and encode writes the prebuilt SEQUENCE, under the
 * SEQUENCE tag by default.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class PairRecord implements ASN1Value {
	public PairRecord(ChoiceWrapper choicewrapper, KeyedEntry keyedentry) {
		container = new SEQUENCE();
		first = choicewrapper;
		// The choice is added without a null check and always comes first, before the optional
		// entry.
		container.addElement(choicewrapper);
		second = keyedentry;
		// With a null keyedentry the SEQUENCE has one element.
		if (keyedentry == null) {
			return;
		} else {
			container.addElement(keyedentry);
			return;
		}
	}

	public ChoiceWrapper getFirst() {
		return first;
	}

	public KeyedEntry getSecond() {
		return second;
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

	public static PairFactory getFactory() {
		return factory;
	}

	private ChoiceWrapper first;
	private KeyedEntry second;
	private SEQUENCE container;
	private static PairFactory factory = new PairFactory();
	static Tag defaultTag;

	static {
		defaultTag = SEQUENCE.TAG;
	}
}
