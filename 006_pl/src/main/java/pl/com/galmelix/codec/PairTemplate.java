/*
 * Decodes a SEQUENCE of an optional BOOLEAN followed by an optional INTEGER into a PairValue,
 * copying only the fields that are present. tagMatch and the one-argument decode both use
 * PairValue.tag, while the two-argument decode lets an enclosing structure pass in an implicit
 * tag.
 */
package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;

public class PairTemplate implements ASN1Template {

    org.mozilla.jss.asn1.SEQUENCE.Template templates = new org.mozilla.jss.asn1.SEQUENCE.Template();

    {
        templates.addOptionalElement(BOOLEAN.getTemplate());
        templates.addOptionalElement(INTEGER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag atag) {
        return PairValue.tag.equals(atag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(PairValue.tag, is);
    }

    @Override
    public ASN1Value decode(Tag atag, InputStream is) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) templates.decode(atag, is);
        PairValue pairValue = new PairValue();
        ChoiceTemplate2.getKeys();
        // An absent optional element comes back as null from the decoded SEQUENCE, so its setter
        // is not called at all.
        ASN1Value fi = seq.elementAt(0);
        if (fi != null) {
            pairValue.setFlag((BOOLEAN) seq.elementAt(0));
        }

        // Position 1 is the INTEGER whether or not the BOOLEAN was present, because optional slots
        // keep their index.
        ASN1Value si = seq.elementAt(1);
        if (si != null) {
            pairValue.setValue((INTEGER) seq.elementAt(1));
        }
        return pairValue;
    }
}
