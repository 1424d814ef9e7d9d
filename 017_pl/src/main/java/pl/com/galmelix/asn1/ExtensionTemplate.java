/*
 * Produces a NullItem for the single element that comes next in the stream, matching on NullItem's
 * static tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.NULL;

public class ExtensionTemplate implements ASN1Template {
    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public ExtensionTemplate() {
        this.registry.addElement(new NULL.Template());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return NullItem.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(NullItem.getStaticTag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        // The next element is read in full through ANY's template and then discarded. Neither its
        // content nor the tag argument affects the result, but the stream still advances past that
        // element.
        org.mozilla.jss.asn1.ANY.getTemplate().decode(in);
        return new NullItem();
    }
}
