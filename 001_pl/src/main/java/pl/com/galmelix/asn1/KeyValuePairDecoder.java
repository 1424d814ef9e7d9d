/*
 * Turns an encoded SEQUENCE of an AlgorithmIdentifier and an OCTET_STRING back into a
 * KeyValuePair. It uses a SEQUENCE template whose element order matches KeyValuePair's encoding.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class KeyValuePairDecoder  implements org.mozilla.jss.asn1.ASN1Template {

	
	
	
	
	private org.mozilla.jss.asn1.SEQUENCE.Template registry =
	new org.mozilla.jss.asn1.SEQUENCE.Template();
	public KeyValuePairDecoder() {
	    registry.addElement(AlgorithmIdentifier.getTemplate());
	    registry.addElement(org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return KeyValuePair.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// Without an explicit tag the universal SEQUENCE tag is expected; the two-argument form
		// also accepts an implicit tag.
		return decode(KeyValuePair.tag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
			IOException {
	    SEQUENCE sequence = (SEQUENCE)registry.decode(tag, istream);
		// Neither element is optional in the template, so positions 0 and 1 are filled whenever
		// registry.decode returns.
		return new KeyValuePair((AlgorithmIdentifier)sequence.elementAt(0), (OCTET_STRING)sequence.elementAt(1));
		}

}
