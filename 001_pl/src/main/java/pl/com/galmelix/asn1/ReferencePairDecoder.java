/*
 * Decodes a SEQUENCE of an OBJECT_IDENTIFIER followed by an element of any type into a
 * ReferencePair. The template's element order matches what ReferencePair encodes.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;

public class ReferencePairDecoder implements org.mozilla.jss.asn1.ASN1Template {

private org.mozilla.jss.asn1.SEQUENCE.Template registry =
        new org.mozilla.jss.asn1.SEQUENCE.Template();

public ReferencePairDecoder() {
    registry.addElement(OBJECT_IDENTIFIER.getTemplate());
    // ANY accepts the second element whatever its tag, so only the identifier's type is checked.
    registry.addElement(ANY.getTemplate());
}

@Override
public boolean tagMatch(Tag tag) {
    return ReferencePair.tag().equals(tag);
}

@Override
public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
	// Defaults to the universal SEQUENCE tag; the two-argument form handles an implicit tag.
	return decode(ReferencePair.tag(), istream);
}

@Override
public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
		IOException {
    SEQUENCE sequence = (SEQUENCE)registry.decode(tag, istream);
	return new ReferencePair((OBJECT_IDENTIFIER)sequence.elementAt(0), (ANY)sequence.elementAt(1));
	}

}
