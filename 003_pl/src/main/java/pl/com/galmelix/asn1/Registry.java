package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * Template of {@link DerWrapper} (in no part; written from the class): the identifier, then the
 * optional value it adds after it.
 */
public class Registry implements ASN1Template {
    private SEQUENCE.Template template = new SEQUENCE.Template();

    public Registry() {
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        // The value is optional, so decode can pass null at index 1 when the input holds only the
        // identifier.
        template.addOptionalElement(ANY.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // The tag comes from DerWrapper, so the template and the value agree on it.
        return DerWrapper.getTagId().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        return decode(DerWrapper.getTagId(), istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE) template.decode(implicitTag, istream);
        return new DerWrapper((OBJECT_IDENTIFIER) seq.elementAt(0), (ANY) seq.elementAt(1));
    }
}
