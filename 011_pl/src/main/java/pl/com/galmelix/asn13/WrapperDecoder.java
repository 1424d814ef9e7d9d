/*
 * Decodes an outer SEQUENCE containing one SEQUENCE OF Pair, each element read by a PairDecoder
 * that this instance creates. It passes that inner list to Wrapper, whose constructor nests it
 * inside a new SEQUENCE for encoding.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class WrapperDecoder implements ASN1Template {
    public WrapperDecoder() {
        registry = new SEQUENCE.Template();
        registry.addElement(new SEQUENCE.OF_Template(new PairDecoder()));
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(Wrapper.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        return new Wrapper((SEQUENCE) seq.elementAt(0));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Wrapper.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}
