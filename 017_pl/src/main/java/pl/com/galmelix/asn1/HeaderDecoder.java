/*
 * Decodes a SEQUENCE of a GeneralizedTime and an optional [0]-tagged number into a Footer. Both
 * the tag it accepts and the tag it decodes with by default come from Footer, which ties it to
 * that type's encoding. decode builds the Footer from the time first and sets the extra value only
 * when the tagged element is present.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ENUMERATED;

public class HeaderDecoder implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public HeaderDecoder() {
        decoder.addElement(new GeneralizedTime.Template());
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new INTEGER.Template()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Footer.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        return decode(Footer.getDefaultTag(), istream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        SEQUENCE d = (SEQUENCE) decoder.decode(tag, istream);
        Footer header = new Footer((GeneralizedTime) d.elementAt(0));

        // A missing optional element comes back as null, which leaves the Footer's extra value
        // unset.
        if (d.elementAt(1) != null) {
            header.setExtra((ENUMERATED) ((EXPLICIT) d.elementAt(1)).getContent());
        }
        return header;
    }
}
