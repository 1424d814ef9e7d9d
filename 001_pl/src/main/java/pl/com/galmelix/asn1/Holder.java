/*
 * Holds one of two alternatives, an IssuerAndSerialNumber or an OCTET_STRING, and writes it as an
 * ASN.1 CHOICE. Each constructor fills one field, leaves the other null and wraps its value in the
 * stored choice. HolderTemplate decodes the same choice and picks the constructor from the tag it
 * reads.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

public class Holder implements ASN1Value {
    /**
     * Built once in a constructor; the setters change only the fields, so they affect neither
     * getTag nor encode.
     */
    private CHOICE sequence;

    public static HolderTemplate getTemplate() {
        return TEMPLATE;
    }

    private IssuerAndSerialNumber key = null;
    private OCTET_STRING value = null;

    public Holder(OCTET_STRING  aValue) {
        this.value = aValue;
        // Context tag [0] sets the octet string apart from the IssuerAndSerialNumber, which keeps
        // its SEQUENCE tag.
        this.sequence = new CHOICE(new Tag(0L), aValue);
    }

    public Holder(IssuerAndSerialNumber aK) {
        this.key = aK;
        this.sequence = new CHOICE(aK);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        sequence.encode(ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        // The given tag is ignored; the choice is always written with its own tag.
        encode(ostream);
    }

    @Override
    public Tag getTag() {
        return sequence.getTag();
    }

    public IssuerAndSerialNumber getKey() {
        return key;
    }

    public void setKey(IssuerAndSerialNumber key) {
        this.key = key;
    }

    public OCTET_STRING getValue() {
        return value;
    }

    public void setValue(OCTET_STRING value) {
        this.value = value;
    }

    private static final HolderTemplate TEMPLATE = new HolderTemplate();
}
