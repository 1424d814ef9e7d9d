/*
 * Reads a one-element SEQUENCE holding an OCTET STRING and returns that string wrapped in a new
 * ValueWrapper.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ValueWrapperDecoder implements ASN1Template {

	
	private SEQUENCE.Template decoders;
	
	public ValueWrapperDecoder() {
		this.decoders = new SEQUENCE.Template();
		// The single OCTET STRING becomes element 0, which decode reads back.
		decoders.addElement(new OCTET_STRING.Template());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return ValueWrapper.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(ValueWrapper.getDefaultTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
			IOException {
		// The given tag is applied to the outer SEQUENCE. A missing or wrongly typed element fails
		// here with InvalidBERException.
		SEQUENCE ad = (SEQUENCE) this.decoders.decode(tag, istream);
		OCTET_STRING value = (OCTET_STRING) ad.elementAt(0);
		return new ValueWrapper(value);
	}
}
