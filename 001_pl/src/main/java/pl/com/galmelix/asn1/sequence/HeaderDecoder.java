/*
 * Decodes a SEQUENCE into a HeaderBlock; the SEQUENCE holds a SEQUENCE OF GeneralNameChoice pool
 * values, an INTEGER and an optional BIT STRING. The constructor builds the template once per
 * instance. decode runs it and hands the three elements to HeaderBlock, which keeps or drops the
 * BIT STRING depending on whether EnvelopeValue tags are set.
 */
package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.asn1.GeneralNameChoice;

public class HeaderDecoder implements org.mozilla.jss.asn1.ASN1Template {

    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public HeaderDecoder() {
        registry.addElement(new SEQUENCE.OF_Template(GeneralNameChoice.getPool()));
        registry.addElement(new INTEGER.Template());
        // Only this last element is optional, so after a successful decode the first two are
        // present at indices 0 and 1.
        registry.addOptionalElement(new org.mozilla.jss.asn1.BIT_STRING.Template());

    }

    @Override
    public boolean tagMatch(Tag tag) {
        return HeaderBlock.tag.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
        return decode(HeaderBlock.tag, in);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, in);



        org.mozilla.jss.asn1.BIT_STRING issuer = null;
        boolean tagsFound = EnvelopeValue.getTags() != null;

        if (!tagsFound || seq.elementAt(2) != null) {
            issuer = (org.mozilla.jss.asn1.BIT_STRING) seq.elementAt(2);
        }

        HeaderBlock header = new HeaderBlock((SEQUENCE) seq.elementAt(0), (INTEGER) seq.elementAt(1), issuer);
        return header;

    }

}
