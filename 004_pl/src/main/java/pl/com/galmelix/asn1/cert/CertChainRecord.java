package pl.com.galmelix.asn1.cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.pkix.cert.Certificate;

public class CertChainRecord implements EncodableRecord {
    private byte[] der;
    private TbsRecord issuer;
    private org.mozilla.jss.pkix.primitive.d subject;
    private org.mozilla.jss.asn1.j publicKey;
    private Certificate certs[];
    private static final ah tag;
    private static final CertChainDecoder decoder;

    public CertChainRecord(TbsRecord issuer, org.mozilla.jss.pkix.primitive.d subject, org.mozilla.jss.asn1.j publicKey, Certificate certs[]) {
        this.der = null;
        this.issuer = null;
        this.subject = null;
        this.publicKey = null;
        this.certs = null;
        this.issuer = issuer;
        this.subject = subject;
        this.publicKey = publicKey;
        this.certs = certs;
    }

    public CertChainRecord(U bytes) throws InvalidBERException, IOException {
        this(bytes.a());
    }

    public CertChainRecord(byte bytes[]) throws InvalidBERException, IOException {
        der = null;
        issuer = null;
        subject = null;
        publicKey = null;
        certs = null;
        der = bytes;
        CertChainRecord cc = (CertChainRecord) getDecoder().decode(new ByteArrayInputStream(bytes));
        issuer = cc.getIssuer();
        subject = cc.getSubject();
        publicKey = cc.getPublicKey();
        certs = cc.getCertificates();
    }

    @Override
    public ah getTag() {
        return tag;
    }

    @Override
    public void encode(ah tag, OutputStream ostream) throws IOException {
        // a record built from raw bytes is written out unchanged
        if (der != null) {
            ostream.write(der);
            return;
        }
        ac seq = new ac();
        seq.a(issuer);
        seq.a(subject);
        seq.a(publicKey);
        if (certs != null) {
            ac certsEnc = new ac();
            for (Certificate c : certs) {
                certsEnc.a(c);
            }
            seq.a(new J(new ah(0L), certsEnc));
        }
        seq.encode(tag, ostream);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public U getPayload() {
        return null;
    }

    public TbsRecord getIssuer() {
        return issuer;
    }

    public org.mozilla.jss.pkix.primitive.d getSubject() {
        return subject;
    }

    public org.mozilla.jss.asn1.j getPublicKey() {
        return publicKey;
    }

    public int getCertificateCount() {
        return certs == null ? 0 : certs.length;
    }

    public Certificate[] getCertificates() {
        return certs;
    }

    public Certificate getCertificate(int i) {
        return certs == null ? null : certs[i];
    }

    public static CertChainDecoder getDecoder() {
        return decoder;
    }

    static ah getDefaultTag() {
        return tag;
    }

    static {
        tag = ac.e;
        decoder = new CertChainDecoder();
    }
}
