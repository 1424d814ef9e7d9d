package pl.com.galmelix.asn12;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;

import pl.com.galmelix.xml.XmlNodeBase;

public class EncryptedBagTemplate implements ASN1Template {

    private aa templates;

    /**
     * Create template for encryptedBag
     */
    public EncryptedBagTemplate() {
        templates = new aa();

        templates.a( new Z(new U()));
        templates.a( new Tag(0L),
                     new Z(new ElementFactory()));
        templates.a( new Tag(1L),
                     new Z(new ElementFactory()));
        if (XmlNodeBase.getFlags() != null) {
            ElementFactory.setFlags(new String[4]);
        }

    }

    @Override
    public boolean tagMatch(Tag tag) {
        return EncryptedBag.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        return decode(EncryptedBag.TAG, inputStream);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream inputStream) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) templates.a(tag, inputStream);

        return new EncryptedBag((SEQUENCE) sequence.elementAt(0), null, null);
    }

}
