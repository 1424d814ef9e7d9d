/*
 * Decodes a Holder by reading the two-way choice and rebuilding the Holder from whichever
 * alternative was found.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.util.Assert;

public class HolderTemplate implements ASN1Template {
    private CHOICE.Template spec = new CHOICE.Template();

    public HolderTemplate() {
        spec.addElement(IssuerAndSerialNumber.getTemplate());
        // Tag [0] here must match the tag Holder gives an octet string.
        spec.addElement(new Tag(0L), OCTET_STRING.getTemplate());
    }


    @Override
    public boolean tagMatch(Tag tag) {
        return spec.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws IOException, InvalidBERException {
        CHOICE seq = (CHOICE) spec.decode(is);
        ASN1Value result = null;
        // The decoded tag picks the constructor: SEQUENCE means an IssuerAndSerialNumber and
        // context tag 0 means an OCTET_STRING. Any other tag leaves the result null.
        if (seq.getTag().equals(SEQUENCE.TAG)) {
            result = new Holder((IssuerAndSerialNumber)seq.getValue());
        } else if (seq.getTag().equals(Tag.get(0L))) {
            result = new Holder((OCTET_STRING)seq.getValue());
        }
        return result;
    }

    @Override
    public ASN1Value decode(Tag explicitTag, InputStream is) throws IOException, InvalidBERException {
        // The given tag is only checked against the choice; decoding then goes on as if no tag was
        // given.
        Assert._assert(tagMatch(explicitTag));
        return decode(is);
    }
}
