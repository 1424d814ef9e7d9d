package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.pkix.cert.Certificate;

public class CertificateChain implements ASN1Value {

    private org.mozilla.jss.pkix.primitive.d holder;
    private org.mozilla.jss.asn1.j marker;
    private ac certificates;
    private ac codec;

    private static final Tag tag = ac.e;
    private static final CertificateChainDecoder decoder = new CertificateChainDecoder();

    public org.mozilla.jss.pkix.primitive.d getHolder() {
        return holder;
    }

    public org.mozilla.jss.asn1.j getMarker() {
        return marker;
    }

    public int countCertificates() {
        String[] vArr = EnvelopeDecoder.getStrings();
        if ((vArr != null) && (certificates == null)) {
            return 0;
        }
        return certificates.a();
    }

    public Certificate getCertificate(int index) {
        String[] vArr = EnvelopeDecoder.getStrings();

        ASN1Value current = certificates;
        if (vArr == null) {
            return (Certificate) current;
        }
        if (current != null) {
            return (Certificate) certificates.a(index);
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    public CertificateChain(org.mozilla.jss.pkix.primitive.d chainHolder, org.mozilla.jss.asn1.j verificationMarker,
            ac certificateList) {

        codec = new ac();

        this.holder = chainHolder;
        codec.a(this.holder);
        this.marker = verificationMarker;
        codec.a(this.marker);
        this.certificates = certificateList;
        codec.a(this.certificates);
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

    static Tag tagValue() {
        return tag;
    }

}
