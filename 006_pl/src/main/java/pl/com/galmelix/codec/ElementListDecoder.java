/*
 * Builds a JSS SEQUENCE template of a required RecordValue list and an optional PolicyInformation
 * list. It turns each decoded SEQUENCE into an ElementList. Decoding with no tag falls back to
 * ElementList's universal SEQUENCE tag, and extras are attached only under the marker check in
 * decode.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.policy.PolicyInformation;

/**
 * Decodes a SEQUENCE whose first field is a SEQUENCE OF RecordValue and whose second, optional
 * field is a SEQUENCE OF PolicyInformation.
 */
public class ElementListDecoder implements org.mozilla.jss.asn1.ASN1Template {

	private org.mozilla.jss.asn1.SEQUENCE.Template decoder;

	public ElementListDecoder() {
		decoder = new org.mozilla.jss.asn1.SEQUENCE.Template();
		org.mozilla.jss.asn1.SEQUENCE.OF_Template values = new org.mozilla.jss.asn1.SEQUENCE.OF_Template(
				RecordValue.getTemplate());
		org.mozilla.jss.asn1.SEQUENCE.OF_Template entries = new org.mozilla.jss.asn1.SEQUENCE.OF_Template(
				PolicyInformation.getTemplate());
		decoder.addElement(values);
		decoder.addOptionalElement(entries);
	}

	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return ElementList.getDefaultTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream thisinputstream)
			throws InvalidBERException, IOException {
		// Supplies ElementList's default SEQUENCE tag so that both decode paths share one
		// implementation.
		return decode(ElementList.getDefaultTag(), thisinputstream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag,
			InputStream thisinputstream)
			throws InvalidBERException, IOException {
		try {
			org.mozilla.jss.asn1.SEQUENCE parts = (org.mozilla.jss.asn1.SEQUENCE) decoder
					.decode(tag, thisinputstream);
			int[] markers = ChoiceTemplate2.getKeys();
			ElementList rsObj = new ElementList(
					(org.mozilla.jss.asn1.SEQUENCE) parts.elementAt(0));
			// An absent optional second field reads as null here. With non-null markers, setExtras
			// runs only when the field is present. With null markers, it always runs, possibly
			// storing null.
			if ((markers == null) || (parts.elementAt(1) != null)) {
				rsObj.setExtras((org.mozilla.jss.asn1.SEQUENCE) parts.elementAt(1));
			}
			return rsObj;
		} catch (InvalidBERException e) {
		  throw
		    (e);
		}
	}
}
