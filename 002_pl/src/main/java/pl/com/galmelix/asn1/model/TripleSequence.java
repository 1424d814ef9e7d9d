package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class TripleSequence implements j {
	private ad items;
	
	public ad getItems() {
		return items;
	}

	public TripleSequence(ad firstTuple, ad secondTuple, ad thirdTuple) {
		// at least one of the tagged elements has to be present
		if (firstTuple == null && secondTuple == null && thirdTuple == null) {
			throw new IllegalArgumentException();
		}
		items = new ad();
		if (firstTuple != null) {
			firstItem = firstTuple;
			items.a(new K(new ai(0L), firstTuple));
		}
		if (secondTuple != null) {
			secondItem = secondTuple;
			items.a(new K(new ai(1L), secondTuple));
		}
		if (thirdTuple != null) {
			thirdItem = thirdTuple;
			items.a(new K(new ai(2L), thirdTuple));
		}
	}

	private ad firstItem, secondItem, thirdItem;

	static ai tag = ad.e;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ai a_3() {
		return tag;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void a(OutputStream ostream) throws IOException {
		a(tag, ostream);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		items.a(tag, ostream);

	}

	/**
	 * Get the associated <code>TripleSequenceTemplate</code>.
	 */
	public static TripleSequenceTemplate getTemplate() {
		return template;
	}

	private static TripleSequenceTemplate template = new TripleSequenceTemplate();

}
