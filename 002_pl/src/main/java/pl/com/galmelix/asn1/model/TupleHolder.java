package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.asn1.DigestAlgorithmId;

public class TupleHolder implements j {
	private ad items;
	
	public TupleHolder(KeyMap firstItem, DigestAlgorithmId secondItem) {
		items = new ad();
		first = firstItem;
		items.a(firstItem);
		// the second element is optional
		if (secondItem == null) {
			return;
		}
		second = secondItem;
		items.a(secondItem);
	}
	
	private KeyMap first;
	private DigestAlgorithmId second;

	public KeyMap getFirst() {
		return first;
	}

	public DigestAlgorithmId getSecond() {
		return second;
	}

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
	 * Get the associated <code>TupleHolderTemplate</code>.
	 */
	public static TupleHolderTemplate getTemplate() {
		return template;
	}

	private static TupleHolderTemplate template = new TupleHolderTemplate();

}
