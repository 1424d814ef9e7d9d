package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.EssCertId;
import pl.com.galmelix.cert.policy.PolicyInformation;

/**
 * Template of {@link ItemList} (in no part; written after {@link ElementListDecoder}, its sibling): a
 * SEQUENCE whose first field is a SEQUENCE OF certificate identifiers and whose second, optional field
 * is a SEQUENCE OF PolicyInformation, which the list does not keep.
 */
public class Line implements org.mozilla.jss.asn1.ASN1Template {

	private org.mozilla.jss.asn1.SEQUENCE.Template decoder;

	public Line() {
		decoder = new org.mozilla.jss.asn1.SEQUENCE.Template();
		// The first field is required, and it is the only one decode passes on.
		decoder.addElement(new org.mozilla.jss.asn1.SEQUENCE.OF_Template(EssCertId.getDecoder()));
		// The optional policies are still fully decoded. Malformed policy data therefore fails the
		// whole decode, even though ItemList never receives it.
		decoder.addOptionalElement(new org.mozilla.jss.asn1.SEQUENCE.OF_Template(
				PolicyInformation.getTemplate()));
	}

	@Override
	public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
		return ItemList.getDefaultTag().equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(InputStream stream)
			throws InvalidBERException, IOException {
		return decode(ItemList.getDefaultTag(), stream);
	}

	@Override
	public org.mozilla.jss.asn1.ASN1Value decode(org.mozilla.jss.asn1.Tag tag, InputStream stream)
			throws InvalidBERException, IOException {
		// The tag given replaces ItemList's default, which is what an implicitly tagged outer
		// field needs.
		org.mozilla.jss.asn1.SEQUENCE parts = (org.mozilla.jss.asn1.SEQUENCE) decoder.decode(tag,
				stream);
		return new ItemList((org.mozilla.jss.asn1.SEQUENCE) parts.elementAt(0));
	}
}
