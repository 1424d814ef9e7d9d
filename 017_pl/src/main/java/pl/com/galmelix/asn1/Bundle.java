/*
 * Holds a SEQUENCE made of an algorithm identifier, a bit string and a sequence of certificates,
 * all supplied to the constructor. The constructor stores each part and appends it, in that order,
 * to one SEQUENCE that both encode methods write out. BundleDecoder reads the same three parts
 * back by position to rebuild an instance.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;

public class Bundle implements ASN1Value {
    private static final Tag DEFAULT_TAG = SEQUENCE.TAG;
    private static final BundleDecoder DECODER = new BundleDecoder();

    private SEQUENCE attributes;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier issuer;
    private BIT_STRING serial;
    private SEQUENCE encoder = new SEQUENCE();

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getIssuer() {
        return issuer;
    }

    public BIT_STRING getSerial() {
        return serial;
    }

    public int getAttributeCount() {
        // A null list counts as zero entries, so callers can loop over the attributes without
        // checking for null.
        return (attributes == null) ? 0 : attributes.size();
    }

    /**
     * Casts the stored element to Certificate. With no list it throws
     * ArrayIndexOutOfBoundsException directly, and an out-of-range index is left to the sequence
     * lookup.
     */
    public Certificate getAttribute(int index) {
        if (attributes != null) {
            return (Certificate) attributes.elementAt(index);
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    public Bundle(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier issuer, BIT_STRING serial, SEQUENCE attributes) {
        this.issuer = issuer;
        encoder.addElement(issuer);

        this.serial = serial;
        encoder.addElement(serial);

        this.attributes = attributes;
        encoder.addElement(attributes);
    }

    @Override
    public Tag getTag() {
        return DEFAULT_TAG;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(DEFAULT_TAG, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        // The given tag replaces the outer SEQUENCE tag, so encode(ostream) writes the universal
        // SEQUENCE tag.
        encoder.encode(tag, ostream);
    }

    public static BundleDecoder getDecoder() {
        return DECODER;
    }

    static Tag getStaticTag() {
        return DEFAULT_TAG;
    }
}
