/*
 * Pairs a ChoiceValue with an optional EncodedRecord and encodes them as a SEQUENCE built once in
 * the constructor. The getters return the constructor arguments, while encode writes the prebuilt
 * SEQUENCE under either the universal SEQUENCE tag or a tag passed by the caller.
 */
package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.types.ChoiceValue;

public class PairHolder implements ASN1Value {
	private SEQUENCE items;
	
	public PairHolder(ChoiceValue keyMap, EncodedRecord encRecord) {
		this.first = keyMap;
		this.second = encRecord;
		items = new SEQUENCE();
		items.addElement(keyMap);
		// the second element is optional
		if (encRecord == null) {
			// Returning early leaves second null and the SEQUENCE with only the ChoiceValue, so
			// the encoding holds one element instead of two.
			return;
		}
		items.addElement(encRecord);
	}
	
	 private ChoiceValue first;
	 private EncodedRecord second;

	public ChoiceValue getFirst() {
		return first;
	}

	public EncodedRecord getSecond() {
		return second;
	}

	static Tag tag = SEQUENCE.TAG;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tag getTag() {
		return tag;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag, ostream);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		items.encode(tag, ostream);

	}

	/**
	 * Get the associated <code>PairHolderTemplate</code>.
	 */
	public static PairHolderTemplate getTemplate() {
		return template;
	}

	private static PairHolderTemplate template = new PairHolderTemplate();

}
