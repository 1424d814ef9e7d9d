/*
 * Decodes a SEQUENCE holding a single JSS pkix Name and returns that Name wrapped in a
 * TagOneWrapper. Tag matching and the default decode both use TagOneWrapper.getDefaultTag(), so
 * input must carry that tag unless the caller supplies an implicit tag for the outer sequence.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class CacheRootTemplate implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    public CacheRootTemplate() {
        decoder.addElement(new org.mozilla.jss.pkix.primitive.Name.Template());
    }

    @Override
    public boolean tagMatch(Tag type) {
        return TagOneWrapper.getDefaultTag().equals(type);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(TagOneWrapper.getDefaultTag(), is);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        // The implicit tag replaces the outer SEQUENCE tag; element 0 is the Name because the
        // constructor adds it as the template's sole element.
        org.mozilla.jss.pkix.primitive.Name container = (org.mozilla.jss.pkix.primitive.Name) ((SEQUENCE) decoder.decode(implicitTag, is)).elementAt(0);
        return new TagOneWrapper(container);

    }
}
