/*
 * Reads the four-element SEQUENCE written by ShroudedKeyBag, made up of an AlgorithmIdentifier,
 * two OCTET STRINGs and an INTEGER. It builds a new ShroudedKeyBag from those elements in the same
 * order.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class ShroudedKeyBagDecoder implements ASN1Template {

	
	/**
	 * The order of this template sets the element indexes used in decode.
	 */
	private SEQUENCE.Template decoders;
	
	public ShroudedKeyBagDecoder() {
		this.decoders = new SEQUENCE.Template();
		decoders.addElement(AlgorithmIdentifier.getTemplate());
		decoders.addElement(OCTET_STRING.getTemplate());
		decoders.addElement(OCTET_STRING.getTemplate());
		decoders.addElement(INTEGER.getTemplate());
	}

	
	@Override
	public boolean tagMatch(Tag tag) {
		// Compares against the SEQUENCE tag that ShroudedKeyBag sets in its static initializer.
		return ShroudedKeyBag.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		return decode(ShroudedKeyBag.getDefaultTag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
	IOException {
		// A stream missing any of the four elements fails in this call, before any cast runs.
		SEQUENCE ad = (SEQUENCE) this.decoders.decode(tag, istream);
		return new ShroudedKeyBag((AlgorithmIdentifier) ad.elementAt(0), (OCTET_STRING) ad.elementAt(1), (OCTET_STRING) ad.elementAt(2), (INTEGER)ad.elementAt(3));
	}

}
