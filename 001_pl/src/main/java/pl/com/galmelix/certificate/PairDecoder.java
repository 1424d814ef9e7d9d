/*
 * Decodes a SEQUENCE holding an object identifier and then an octet string into a Pair. Both
 * elements are added as required, not optional, so input lacking either one is rejected inside the
 * template.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class PairDecoder implements ASN1Template {
	
	private SEQUENCE.Template decoder;
	
	public PairDecoder()
	{
		decoder = new SEQUENCE.Template();
		
		decoder.addElement( OBJECT_IDENTIFIER.getTemplate() );
		decoder.addElement( OCTET_STRING.getTemplate() );
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Pair.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Pair.tag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException 
	{
		// Unlike MessageDecoder, this forwards the given tag, so a Pair stored under an implicit
		// tag can still be read.
		SEQUENCE sequence = (SEQUENCE)decoder.decode(tag, stream);

		OBJECT_IDENTIFIER left = (OBJECT_IDENTIFIER)sequence.elementAt(0);
		OCTET_STRING right = (OCTET_STRING)sequence.elementAt(1);

		return new Pair(left, right);
	}

}
