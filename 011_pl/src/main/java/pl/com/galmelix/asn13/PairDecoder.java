/*
 * Reads a SEQUENCE of a head element, decoded by PairHeadTemplate and cast to ChoiceWrapper,
 * followed by an optional KeyValueRecord. It builds a Pair from both. WrapperDecoder reads each
 * element of its list with a PairDecoder.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.codec.ChoiceWrapper;

public class PairDecoder implements ASN1Template {
    public PairDecoder() {
        registry = new SEQUENCE.Template();
        registry.addElement(new PairHeadTemplate());
        // The record is recognised by KeyValueRecordDecoder.tagMatch, that is, by a universal
        // SEQUENCE tag. When no such element follows the head, index 1 is null.
        registry.addOptionalElement(new KeyValueRecordDecoder());
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(Pair.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        return new Pair((ChoiceWrapper) seq.elementAt(0), (KeyValueRecord) seq.elementAt(1));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Pair.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}
