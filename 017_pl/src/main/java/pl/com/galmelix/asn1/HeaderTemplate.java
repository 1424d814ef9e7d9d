/*
 * Decodes a SEQUENCE whose single component is an OCTET STRING and returns it wrapped in a
 * HeaderElement, matching on HeaderElement's static SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;

public class HeaderTemplate implements ASN1Template {
    private SEQUENCE.Template registry = new SEQUENCE.Template();

    public HeaderTemplate() {
        this.registry.addElement(new OCTET_STRING.Template());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return HeaderElement.getStaticTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException {
        return decode(HeaderElement.getStaticTag(), ins);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream ins) throws InvalidBERException, IOException {
        // The SEQUENCE was decoded against a one-element template, so index 0 holds the OCTET
        // STRING that becomes the payload.
        return new HeaderElement((OCTET_STRING) ((SEQUENCE) this.registry.decode(tag, ins)).elementAt(0));
    }
}
