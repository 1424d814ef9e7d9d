/*
 * Decodes a SEQUENCE holding a reason code followed by an optional [0]-tagged named value, and
 * builds a BasicOCSPResponse from the two. It also owns the static label that CrlReason,
 * RevokedEntries, RevokedEntry and RevokedEntryDecoder read to choose between two behaviours, so
 * changing the label affects all of them.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class ReasonedEntryDecoder implements ASN1Template {

	private SEQUENCE.Template sequenceDecoder;
	
	/**
	 * Shared by every instance and thread; the static block below sets it to a non-null value when
	 * the class is initialised.
	 */
	private static String label;
	
	static {
		
		if (getLabel() == null)
			setLabel("");
		
	}
	
	public ReasonedEntryDecoder() {
		
		sequenceDecoder = new SEQUENCE.Template();
		sequenceDecoder.addElement(CrlReason.getDecoder());
		// The optional element sits under an explicit [0] tag, so decoding yields an EXPLICIT
		// holder, or null when the element is absent.
		sequenceDecoder.addOptionalElement(new EXPLICIT.Template(new Tag(0), new NamedValueDecoder()));
	}

	@Override
	public boolean tagMatch(Tag tag) {

		// Tag matching and the one-argument decode use the tag BasicOCSPResponse reports, not
		// SEQUENCE.TAG.
		return BasicOCSPResponse.getTagValue().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		
		return decode(BasicOCSPResponse.getTagValue(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
				
		SEQUENCE sequence = (SEQUENCE) sequenceDecoder.decode(tag, istream);
		CrlReason reason = (CrlReason) sequence.elementAt(0);
		
		NamedValue value = null;
		
		String label = getLabel();
		
		ASN1Value tmpItem = sequence.elementAt(1);
		
		// With a label set, an EXPLICIT is unwrapped to its content and a missing element passes
		// through as null; with a null label the element is cast as it stands.
		value = (NamedValue) (label == null ? tmpItem : (tmpItem instanceof EXPLICIT ? ((EXPLICIT)tmpItem).getContent() : tmpItem));
		
		return new BasicOCSPResponse(reason, value);		
	}

	public static void setLabel(String label) {
		
		ReasonedEntryDecoder.label = label;
	}

	public static String getLabel() {

		return label;
	}
}
