/*
 * Decodes a three-element SEQUENCE into a TripleRecord. The label is read with the template from
 * Wrapper2.getEmpty(), followed by two INTEGERs. Elements are taken by position, in the same order
 * TripleRecord writes them.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class TripleRecordDecoder  implements org.mozilla.jss.asn1.ASN1Template {

	
	
	
	
	private org.mozilla.jss.asn1.SEQUENCE.Template registry =
	new org.mozilla.jss.asn1.SEQUENCE.Template();
	public TripleRecordDecoder() {
	    // decode casts element 0 to Wrapper2, so this template must produce Wrapper2 values.
	    registry.addElement(Wrapper2.getEmpty());
	    registry.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
	    registry.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return TripleRecord.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
		// Defaults to the universal SEQUENCE tag that TripleRecord uses.
		return decode(TripleRecord.tag(), istream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
			IOException {
	    SEQUENCE sequence = (SEQUENCE)registry.decode(tag, istream);
		return new TripleRecord((Wrapper2)sequence.elementAt(0), (org.mozilla.jss.asn1.INTEGER)sequence.elementAt(1),
				(org.mozilla.jss.asn1.INTEGER)sequence.elementAt(2));
		}

}
