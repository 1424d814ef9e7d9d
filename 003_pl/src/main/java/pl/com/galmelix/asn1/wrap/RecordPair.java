package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.asn1.Attributes2;

public class RecordPair implements j {
	/**
	 * The choice is stored and added first; the attributes follow only when non-null.
	 */
	public RecordPair(ChoiceWrapper choicewrapper, Attributes2 attributes2) {
		container = new ad();
		first = choicewrapper;
		container.a(choicewrapper);
		second = attributes2;
		if (attributes2 == null) {
			return;
		} else {
			// Keeping the optional part last lets a decoder read the choice at a fixed first
			// position.
			container.a(attributes2);
			return;
		}
	}

	public ChoiceWrapper getFirst() {
		return first;
	}

	public Attributes2 getSecond() {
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

	/**
	 * The factory type differs from the class name but is what decodes this record.
	 */
	public static ContentBlock getFactory() {
		return factory;
	}

	private ChoiceWrapper first;
	private Attributes2 second;
	private ad container;
	private static ContentBlock factory = new ContentBlock();
	static ai defaultTag;

	static {
		defaultTag = ad.e;
	}
}
