/*
 * Builds one SEQUENCE template in the constructor and uses it to turn BER input into a Couple. The
 * first slot is a CHOICE whose alternatives are keyed by context tags 1 and 2 and handled by the
 * TagOneWrapper and ValueWrapper decoders. The second slot is a GeneralizedTime. decode unwraps
 * the chosen alternative and passes both parts to the Couple constructor, which builds a fresh
 * SEQUENCE for encoding.
 */
package pl.com.galmelix.asn13;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.cache.Entry;
import pl.com.galmelix.cache.TagOneWrapper;
import pl.com.galmelix.cache.ValueWrapper;

/**
 * Template for Couple: the Entry under its explicit choice tag, then the time.
 */
public class CoupleDecoder implements ASN1Template {
    public CoupleDecoder() {
        registry = new SEQUENCE.Template();
        CHOICE.Template entry = new CHOICE.Template();
        entry.addElement(Tag.get(1L), TagOneWrapper.getDecoder());
        entry.addElement(Tag.get(2L), ValueWrapper.getDecoder());
        registry.addElement(entry);
        registry.addElement(GeneralizedTime.getTemplate());
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return this.decode(Couple.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) registry.decode(tag, istream);
        // getValue yields whichever alternative matched, and the cast needs it to be an Entry. The
        // GeneralizedTime slot was added as a required element, so index 1 holds the decoded time.
        return new Couple((Entry) ((CHOICE) seq.elementAt(0)).getValue(), (GeneralizedTime) seq.elementAt(1));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Couple.TAG.equals(tag);
    }

    private SEQUENCE.Template registry;
}
