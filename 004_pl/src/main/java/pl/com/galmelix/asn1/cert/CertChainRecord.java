/*
 * Holds a certificate chain record and encodes it as a SEQUENCE. A record is built either from
 * parsed parts or from raw bytes. The byte path decodes through the shared static CertChainDecoder
 * and also keeps the bytes, so encode can replay them exactly. The static block sets the SEQUENCE
 * tag and the decoder, and CertChainDecoder reads that tag back through getDefaultTag.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.asn1.BIT_STRING;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.cert.Certificate;

public class CertChainRecord implements EncodableRecord {
    private byte[] der;
    private TbsRecord issuer;
    private AlgorithmIdentifier subject;
    private BIT_STRING publicKey;
    private Certificate certs[];
    private static final Tag tag;
    private static final CertChainDecoder decoder;

    public CertChainRecord(TbsRecord issuer, AlgorithmIdentifier subject, BIT_STRING publicKey, Certificate certs[]) {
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

    public CertChainRecord(OCTET_STRING bytes) throws InvalidBERException, IOException {
        this(bytes.toByteArray());
    }

    public CertChainRecord(byte bytes[]) throws InvalidBERException, IOException {
        der = null;
        issuer = null;
        subject = null;
        publicKey = null;
        certs = null;
        // Stored so that encode writes these exact bytes instead of re-encoding the parsed fields.
        der = bytes;
        // Decodes under the default SEQUENCE tag into a temporary record, then copies its four
        // parsed fields into this one.
        CertChainRecord cc = (CertChainRecord) getDecoder().decode(new ByteArrayInputStream(bytes));
        issuer = cc.getIssuer();
        subject = cc.getSubject();
        publicKey = cc.getPublicKey();
        certs = cc.getCertificates();
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        // a record built from raw bytes is written out unchanged
        if (der != null) {
            // The tag argument is not used on this path, because the stored bytes already carry
            // the tag they were decoded with.
            ostream.write(der);
            return;
        }
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(issuer);
        seq.addElement(subject);
        seq.addElement(publicKey);
        if (certs != null) {
            SEQUENCE certsEnc = new SEQUENCE();
            for (Certificate c : certs) {
                certsEnc.addElement(c);
            }
            // A non-null but empty array still writes an empty [0] list, which decodes back to a
            // zero-length array. This way the difference between null and empty survives a round
            // trip.
            seq.addElement(new EXPLICIT(new Tag(0L), certsEnc));
        }
        seq.encode(tag, ostream);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public OCTET_STRING getPayload() {
        return null;
    }

    public TbsRecord getIssuer() {
        return issuer;
    }

    public AlgorithmIdentifier getSubject() {
        return subject;
    }

    public BIT_STRING getPublicKey() {
        return publicKey;
    }

    public int getCertificateCount() {
        return certs == null ? 0 : certs.length;
    }

    public Certificate[] getCertificates() {
        return certs;
    }

    public Certificate getCertificate(int i) {
        // Returns null only when there is no list at all. An index outside a present list throws
        // ArrayIndexOutOfBoundsException.
        return certs == null ? null : certs[i];
    }

    public static CertChainDecoder getDecoder() {
        return decoder;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    static {
        tag = SEQUENCE.TAG;
        decoder = new CertChainDecoder();
    }
}
