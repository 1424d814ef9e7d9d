package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SET;

public class SafeBundleTemplate implements ASN1Template {

    private SEQUENCE.Template templates = new SEQUENCE.Template();

    /**
     * Create template for SafeBundle
     */
    public SafeBundleTemplate() {
        templates.addElement(new ElementFactory());
        templates.addElement(new ElementFactory());
        templates.addElement(new ElementFactory());
        templates.addElement(new ElementFactory());
        templates.addOptionalElement( new SET.OF_Template( new Content() ));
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
        SEQUENCE sequence = (SEQUENCE) templates.decode(tag, inputStream);
        SET attributes = null;

        // read of the optional attributes
        ASN1Value attributesValue = sequence.elementAt(4);
        if (flags != null) {
            if (attributesValue != null) {
                attributes = (SET) sequence.elementAt(4);
            }
        } else {
            attributes = (SET) attributesValue;
        }

        return new SafeBundle( (Pair)sequence.elementAt(0),
                               (Pair)sequence.elementAt(1),
                               (Pair)sequence.elementAt(2),
                               (Pair)sequence.elementAt(3),
                               attributes );
    }

}
