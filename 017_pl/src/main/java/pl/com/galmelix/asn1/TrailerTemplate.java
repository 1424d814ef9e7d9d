/*
 * Yields a new TrailerElement for the next element in the stream, matching on TrailerElement's
 * static tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class TrailerTemplate implements ASN1Template {
    @Override
    public boolean tagMatch(Tag tag) {
        return TrailerElement.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
        return decode(TrailerElement.getStaticTag(), ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException {
        // The element is read in full through ANY's template and then discarded. Its content and
        // the tag argument do not change the result, but the stream moves past it.
        org.mozilla.jss.asn1.ANY.getTemplate().decode(ins);
        return new TrailerElement();
    }
}
