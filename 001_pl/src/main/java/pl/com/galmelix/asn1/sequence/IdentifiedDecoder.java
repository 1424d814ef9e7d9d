/*
 * Decodes a SEQUENCE of an OBJECT IDENTIFIER followed by a SET OF arbitrary values into an
 * IdentifiedValue. Both elements are mandatory in the template, and the set members stay as ANY
 * values that are not decoded further.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;

public class IdentifiedDecoder implements ASN1Template {

    private SEQUENCE.Template decoders = new SEQUENCE.Template();

    public IdentifiedDecoder() {
        decoders.addElement(new OBJECT_IDENTIFIER.Template());
        decoders.addElement(new SET.OF_Template(org.mozilla.jss.asn1.ANY.getTemplate()));
    }

    @Override
    public boolean tagMatch(Tag typeId) {
        // Matches only the universal SEQUENCE tag held in IdentifiedValue.ID.
        return IdentifiedValue.ID.equals(typeId);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(IdentifiedValue.ID, in);
    }

    @Override
    public ASN1Value decode(Tag typeId, InputStream in)
            throws InvalidBERException, IOException {

        // Passing typeId through lets a caller decode the same structure under an implicit tag
        // instead of the SEQUENCE tag.
        SEQUENCE sequence = (SEQUENCE) decoders.decode(typeId, in);

        return new IdentifiedValue((OBJECT_IDENTIFIER) sequence.elementAt(0), (SET) sequence.elementAt(1));
    }
}
