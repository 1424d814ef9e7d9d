/*
 * Decodes a SEQUENCE of an OBJECT IDENTIFIER and an optional OCTET STRING into a NamedValuePair.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;

public class NamedValuePairTemplate implements ASN1Template {
	SEQUENCE.Template builder;

	/**
	 * The OCTET STRING is optional, so decode can pass null as the value when the input holds only
	 * the identifier.
	 */
	public NamedValuePairTemplate() {
		this.builder = new SEQUENCE.Template();
		this.builder.addElement(OBJECT_IDENTIFIER.getTemplate());
		this.builder.addOptionalElement(OCTET_STRING.getTemplate());
	}

	/**
	 * Only the universal SEQUENCE tag matches, so tagMatch rejects an implicitly tagged instance.
	 */
	public boolean tagMatch(Tag tag) {
		return NamedValuePair.TAG.equals(tag);
	}

	public ASN1Value decode(InputStream istream) throws InvalidBERException,
			IOException {
		return decode(NamedValuePair.TAG, istream);
	}

	public ASN1Value decode(Tag implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) this.builder.decode(implicitTag, istream);
		return new NamedValuePair((OBJECT_IDENTIFIER) seq.elementAt(0),
				(OCTET_STRING) seq.elementAt(1));
	}
}
