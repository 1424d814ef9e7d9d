/*
 * Decodes the DER SEQUENCE that TaggedBlock writes back into a TaggedBlock. The constructor
 * registers ten component templates in the same order encode writes them, so the decoded SEQUENCE
 * holds them at positions 0 to 9. decode reads those positions, passing positions 1 to 4 to the
 * constructor and calling setters for the rest.
 */
package pl.com.galmelix.codec;

import pl.com.galmelix.asn1.KeyValuePair;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ANY;

public class TaggedBlockTemplate implements org.mozilla.jss.asn1.ASN1Template {
	
	/**
	 * The order of the addElement calls defines the positions; changing it breaks the elementAt
	 * indexes used in decode.
	 */
	org.mozilla.jss.asn1.SEQUENCE.Template registry =
			new org.mozilla.jss.asn1.SEQUENCE.Template();

	public TaggedBlockTemplate() {
		registry.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		registry.addElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
		registry.addElement(KeyValuePair.getDecoder());
		registry.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		registry.addElement(org.mozilla.jss.asn1.GeneralizedTime.getTemplate());

		registry.addOptionalElement(Extension.getDecoder());

		// Default component: when it is absent from the input, position 6 holds TaggedBlock's
		// shared false value instead of null.
		registry.addElement(org.mozilla.jss.asn1.BOOLEAN.getTemplate(), TaggedBlock.getFalseFlag());
		registry.addOptionalElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
		// Matches the explicit [0] wrapper that encode puts around the payload.
		registry.addOptionalElement(new org.mozilla.jss.asn1.EXPLICIT.Template(new org.mozilla.jss.asn1.Tag(0L), ANY.getTemplate()));

		org.mozilla.jss.asn1.SEQUENCE.OF_Template items =
				new org.mozilla.jss.asn1.SEQUENCE.OF_Template(
						org.mozilla.jss.pkix.cert.Extension.getTemplate());

		// Implicit [1] over a SEQUENCE OF pkix Extensions, matching how encode writes items.
		registry.addOptionalElement(new org.mozilla.jss.asn1.Tag(1L), items);
	}

	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		// Only the universal SEQUENCE tag matches; an implicitly tagged block has to be decoded
		// through decode(tag, in).
		return TaggedBlock.TAG.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream in)
			throws InvalidBERException, IOException {
		return decode(TaggedBlock.TAG, in);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream in)
			throws InvalidBERException, IOException {
		
		// The tag is passed through, so an implicit outer tag is accepted here.
		org.mozilla.jss.asn1.SEQUENCE sequence =
				(org.mozilla.jss.asn1.SEQUENCE) registry.decode(tag, in);

		TaggedBlock result = new TaggedBlock(
				(org.mozilla.jss.asn1.OBJECT_IDENTIFIER) sequence.elementAt(1),
				(KeyValuePair) sequence.elementAt(2),
				(org.mozilla.jss.asn1.INTEGER) sequence.elementAt(3),
				(org.mozilla.jss.asn1.GeneralizedTime) sequence.elementAt(4));
		result.setVersion((org.mozilla.jss.asn1.INTEGER) sequence.elementAt(0));
		
		// Optional positions decode to null when absent, so each is checked; for example, input
		// carrying only an index after the time gives null at 5, the false default at 6 and the
		// INTEGER at 7.
		if (sequence.elementAt(5) != null)
			result.setExtra((Extension) sequence.elementAt(5));
		
		// the flag always has a value, the template supplies false by default
		result.setFlag((org.mozilla.jss.asn1.BOOLEAN) sequence.elementAt(6));
		
		if (sequence.elementAt(7) != null)
			result.setIndex((org.mozilla.jss.asn1.INTEGER) sequence.elementAt(7));
		
		if (sequence.elementAt(8) != null)
			result.setPayload(
					(ANY) ((org.mozilla.jss.asn1.EXPLICIT) sequence.elementAt(8)).getContent());
		
		// When encode left out an empty [1] list, items stays null on the returned block.
		if (sequence.elementAt(9) != null)
			result.setItems(
					(org.mozilla.jss.asn1.SEQUENCE) sequence.elementAt(9));
		
		return result;
	}

}
