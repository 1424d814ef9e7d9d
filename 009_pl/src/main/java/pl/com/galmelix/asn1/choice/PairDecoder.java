/*
 * Decodes a Pair from BER as a SEQUENCE whose two elements, Head and Alternative, are both
 * optional. tagMatch accepts only Pair's tag, and the one-argument decode uses that tag by
 * default. The two-argument decode reads the sequence through a SEQUENCE.Template and then picks
 * the Pair constructor that fits the elements found.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class PairDecoder implements ASN1Template {
    private SEQUENCE.Template tagTable;

    public PairDecoder() {
        tagTable = new SEQUENCE.Template();
        // Order matters: the Head is slot 0 and the Alternative is slot 1, which are the indexes
        // decode reads back.
        tagTable.addOptionalElement(Head.getDecoder());
        tagTable.addOptionalElement(Alternative.getDecoder());
    }

    @Override
    public boolean tagMatch(final Tag tag) {
        return (Pair.getTag0().equals(tag));
    }

    @Override
    public ASN1Value decode(final InputStream istream) throws InvalidBERException, IOException {
        return decode(Pair.getTag0(), istream);
    }

    /**
     * Decodes the sequence and builds a pair from whichever elements are present.
     */
    @Override
    public ASN1Value decode(final Tag tag, final InputStream istream) throws InvalidBERException, IOException {
        final SEQUENCE decoded = (SEQUENCE) tagTable.decode(tag, istream);
        // Absent optional elements come back as null. With both present the two-argument
        // constructor is used; with only slot 1 present, for example, control falls through to the
        // Alternative constructor; with neither, an empty Pair is returned.
        if ((decoded.elementAt(0) != null) && (decoded.elementAt(1) != null)) {
            return new Pair((Head) decoded.elementAt(0), (Alternative) decoded.elementAt(1));
        }
        if (decoded.elementAt(0) != null) {
            return new Pair((Head) decoded.elementAt(0));
        }
        if (decoded.elementAt(1) != null) {
            return new Pair((Alternative) decoded.elementAt(1));
        }
        return new Pair();
    }
}
