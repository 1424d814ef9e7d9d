package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.af;

public class SafeBundleTemplate implements ASN1Template {

    private aa templates = new aa();

    /**
     * Create template for SafeBundle
     */
    public SafeBundleTemplate() {
        templates.a(new ElementFactory());
        templates.a(new ElementFactory());
        templates.a(new ElementFactory());
        templates.a(new ElementFactory());
        templates.b( new af( new Content() ));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return SafeBundle.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        return decode(SafeBundle.TAG, inputStream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        String[] flags = ElementFactory.getFlags();
        SEQUENCE sequence = (SEQUENCE) templates.a(tag, inputStream);
        ac attributes = null;

        // read of the optional attributes
        ASN1Value attributesValue = sequence.elementAt(4);
        if (flags != null) {
            if (attributesValue != null) {
                attributes = (ac) sequence.elementAt(4);
            }
        } else {
            attributes = (ac) attributesValue;
        }

        return new SafeBundle( (Pair)sequence.elementAt(0),
                               (Pair)sequence.elementAt(1),
                               (Pair)sequence.elementAt(2),
                               (Pair)sequence.elementAt(3),
                               attributes );
    }

}
