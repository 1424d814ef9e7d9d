/*
 * Holds three optional INTEGERs and encodes them as a SEQUENCE: the first untagged, the second and
 * third under context tags 0 and 1, and any null field left out. SequenceDecoder reads the same
 * layout back, and getDecoder returns one shared instance of it.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class ThreeFieldSequence implements ASN1Value {

	/**
	 * SequenceDecoder matches and decodes against this same tag.
	 */
	static final Tag sequenceType = SEQUENCE.TAG;

	private INTEGER fieldOne;

	private INTEGER fieldTwo;

	private INTEGER fieldThree;

	public void encode(OutputStream oStream) throws IOException {
		encode(sequenceType, oStream);
	}

	public void encode(Tag mustHaveTag, OutputStream ostrm)
			throws IOException {

		// The context tags keep the fields apart when some are missing: fieldOne 3 and fieldThree
		// 4 give SEQUENCE { 3, [1] 4 }, which the decoder maps back to fieldOne and fieldThree.
		SEQUENCE dataOut = new SEQUENCE();
		if (fieldOne != null) {
			dataOut.addElement(fieldOne);
		}
		if (fieldTwo != null) {
			dataOut.addElement(new Tag(0L), fieldTwo);
		}
		if (fieldThree != null) {
			dataOut.addElement(new Tag(1L), fieldThree);
		}

		dataOut.encode(mustHaveTag, ostrm);
	}

	public Tag getTag() {
		return sequenceType;
	}

	public INTEGER getFieldThree() {
		return fieldThree;
	}

	public void setFieldThree(INTEGER thirdField) {
		this.fieldThree = thirdField;
	}

	public INTEGER getFieldTwo() {
		return fieldTwo;
	}

	public void setFieldTwo(INTEGER fieldTwo) {
		this.fieldTwo = fieldTwo;
	}

	public INTEGER getFieldOne() {
		return fieldOne;
	}

	public void setFieldOne(INTEGER field) {
		this.fieldOne = field;
	}

	private static final SequenceDecoder decoder = new SequenceDecoder();

	public static SequenceDecoder getDecoder() {
		return decoder;
	}
}
