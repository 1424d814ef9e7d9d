/*
 * Holds an algorithm identifier, a bit string and an optional SEQUENCE of certificates, and
 * encodes them as one SEQUENCE in that order. The constructor stores the three values in fields
 * and also adds them to the codec sequence, and encode only delegates to that sequence. Decoding
 * goes through the shared static CertificateChainDecoder, which rebuilds an instance from a
 * decoded sequence.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Certificate;

public class CertificateChain implements ASN1Value {

    private AlgorithmIdentifier holder;
    private BIT_STRING marker;
    private SEQUENCE certificates;
    private SEQUENCE codec;

    private static final Tag tag = SEQUENCE.TAG;
    private static final CertificateChainDecoder decoder = new CertificateChainDecoder();

    public AlgorithmIdentifier getHolder() {
        return holder;
    }

    public BIT_STRING getMarker() {
        return marker;
    }

    /**
     * With a non-null vArr, a chain built without a certificate list reports zero instead of
     * calling size() on null.
     */
    public int countCertificates() {
        String[] vArr = EnvelopeDecoder.getStrings();
        if ((vArr != null) && (certificates == null)) {
            return 0;
        }
        return certificates.size();
    }

    /**
     * With a non-null vArr, returns the entry at index from the certificate list, and throws
     * ArrayIndexOutOfBoundsException when no list was given.
     */
    public Certificate getCertificate(int index) {
        String[] vArr = EnvelopeDecoder.getStrings();

        ASN1Value current = certificates;
        if (vArr == null) {
            return (Certificate) current;
        }
        if (current != null) {
            return (Certificate) certificates.elementAt(index);
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    public CertificateChain(AlgorithmIdentifier chainHolder, BIT_STRING verificationMarker,
            SEQUENCE certificateList) {

        // The order of the three addElement calls below fixes the order of the encoded fields; no
        // setters exist, so the codec always matches the fields.
        codec = new SEQUENCE();

        this.holder = chainHolder;
        codec.addElement(this.holder);
        this.marker = verificationMarker;
        codec.addElement(this.marker);
        this.certificates = certificateList;
        codec.addElement(this.certificates);
    }

    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        codec.encode(implicitTag, ostream);
    }

    public static CertificateChainDecoder getDecoder() {
        return decoder;
    }

    /**
     * Package access lets CertificateChainDecoder use the same default tag for matching and
     * decoding.
     */
    static Tag tagValue() {
        return tag;
    }

}
