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
        decoder.addElement(new org.mozilla.jss.d.c.m());
    }

    @Override
    public boolean tagMatch(Tag type) {
        return TagOneWrapper.getTag().equals(type);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(TagOneWrapper.getTag(), is);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        org.mozilla.jss.d.c.l container = (org.mozilla.jss.d.c.l) ((SEQUENCE) decoder.decode(implicitTag, is)).elementAt(0);
        return new TagOneWrapper(container);

    }
}
