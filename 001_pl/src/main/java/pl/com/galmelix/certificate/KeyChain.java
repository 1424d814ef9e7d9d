package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

/**
 * A SEQUENCE of a token, a key and a list of certificates, encoded in that order.
 */
public class KeyChain
implements org.mozilla.jss.asn1.j {
    private org.mozilla.jss.d.c.d token;
    private org.mozilla.jss.asn1.k key;
    private aa chain;
    private aa encoder = new aa();
    private static final af tag = aa.d;
    private static final KeyChainCodec decoder = new KeyChainCodec();

    public org.mozilla.jss.d.c.d getToken() {
        return this.token;
    }

    public org.mozilla.jss.asn1.k getKey() {
        return this.key;
    }

    public int getChainSize() {
        // With no mode set a null chain throws rather than returning 0.
        return ReportDecoder.getMode() != null && this.chain == null ? 0 : this.chain.a_4();
    }

    public org.mozilla.jss.d.a.a getCert(int index) {
        org.mozilla.jss.asn1.j cert = this.chain;
        // With no mode set the whole chain is cast to a certificate and the index is ignored.
        if (ReportDecoder.getMode() != null) {
            if (cert == null) {
                // A null chain with the mode set counts as empty, so any index is out of bounds.
                throw new ArrayIndexOutOfBoundsException();
            }
            cert = this.chain.a(index);
        }
        return (org.mozilla.jss.d.a.a)cert;
    }

    /**
     * The encoder keeps the three elements in the order given, and that order matches what
     * KeyChainCodec reads.
     */
    public KeyChain(org.mozilla.jss.d.c.d token, org.mozilla.jss.asn1.k key, aa chain) {
        this.token = token;
        this.encoder.a(token);
        this.key = key;
        this.encoder.a(key);
        this.chain = chain;
        this.encoder.a(chain);
    }

    @Override
    public af a_3() {
        return tag;
    }

    @Override
    public void a(OutputStream outputStream) throws IOException {
        this.a(tag, outputStream);
    }

    @Override
    public void a(af tag, OutputStream outputStream) throws IOException {
        this.encoder.a(tag, outputStream);
    }

    public static KeyChainCodec getDecoder() {
        return decoder;
    }

    static af getTag() {
        return tag;
    }
}
