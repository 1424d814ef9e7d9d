package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class PairHolder implements j {
	private ad items;
	
	public PairHolder(KeyMap keyMap, EncodedRecord encRecord) {
		this.first = keyMap;
		this.second = encRecord;
		items = new ad();
		items.a(keyMap);
		// the second element is optional
		if (encRecord == null) {
			return;
		}
		items.a(encRecord);
	}
	
	 private KeyMap first;
	 private EncodedRecord second;

	public KeyMap getFirst() {
		return first;
	}

	public EncodedRecord getSecond() {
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
	 * Get the associated <code>PairHolderTemplate</code>.
	 */
	public static PairHolderTemplate getTemplate() {
		return template;
	}

	private static PairHolderTemplate template = new PairHolderTemplate();

}
