package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;

public class PairDecoder implements ASN1Template {
    private aa tagTable;

    public PairDecoder() {
        tagTable = new aa();
        tagTable.b(Head.getDecoder());
        tagTable.b(Alternative.getDecoder());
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
        final ad decoded = (ad) tagTable.a(tag, istream);
        if ((decoded.a(0) != null) && (decoded.a(1) != null)) {
            return new Pair((Head) decoded.a(0), (Alternative) decoded.a(1));
        }
        if (decoded.a(0) != null) {
            return new Pair((Head) decoded.a(0));
        }
        if (decoded.a(1) != null) {
            return new Pair((Alternative) decoded.a(1));
        }
        return new Pair();
    }
}
