/*
 * Holds a source Name, a UTCTime and an optional INTEGER, and encodes them as one ASN.1 SEQUENCE.
 * The constructor builds the SEQUENCE once from its arguments, so the getters and the encoding
 * reflect the same values. encode hands the work to that SEQUENCE, under either the universal
 * SEQUENCE tag or a tag the caller supplies.
 */
package pl.com.galmelix.asn1.model;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class EncodedRecord implements ASN1Value {
	private org.mozilla.jss.pkix.primitive.Name source;
	private UTCTime algorithm;
	private INTEGER parameters;

	public EncodedRecord(org.mozilla.jss.pkix.primitive.Name source, UTCTime algorithm, INTEGER parameters) {
		this.source = source;
		this.algorithm = algorithm;
		this.parameters = parameters;
		// Elements are added in encoding order: source, then algorithm, then parameters when
		// given, so a null parameters yields a two-element SEQUENCE.
		items = new SEQUENCE();
		items.addElement(source);
		items.addElement(algorithm);
		// parameters are optional
		if (parameters != null) {
			items.addElement(parameters);
		}
	}

	private SEQUENCE items;

	public UTCTime getAlgorithm() {
		return algorithm;
	}

	public org.mozilla.jss.pkix.primitive.Name getSource() {
		return source;
	}

	public INTEGER getParameters() {
		return parameters;
	}

	/**
	 * Get the associated <code>EncodedRecordTemplate</code>.
	 */
	public static EncodedRecordTemplate getTemplate() {
		return template;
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

	private static EncodedRecordTemplate template = new EncodedRecordTemplate();

}
