package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.cache.Entry;

/**
 * Template for Couple; only one element is registered.
 */
public class CoupleDecoder implements ASN1Template {
    public CoupleDecoder() {
        registry = new SEQUENCE.Template();
        registry.addElement(GeneralizedTime.getTemplate());
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(Couple.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        // Reads elements 0 and 1 although the template registers a single element, so element 1
        // depends on what that template yields.
        return new Couple((Entry) seq.elementAt(0), (GeneralizedTime) seq.elementAt(1));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Couple.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}
