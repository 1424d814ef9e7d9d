/*
 * Holds an algorithm identifier, a bit-string key and an optional certificate chain, and encodes
 * them as a SEQUENCE that KeyChainCodec decodes back. The encoder SEQUENCE is assembled once in
 * the constructor, and the fields are not reassigned afterwards, so each encode writes what was
 * passed at construction.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class KeyChain
implements org.mozilla.jss.asn1.ASN1Value {
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier token;
    private org.mozilla.jss.asn1.BIT_STRING key;
    private SEQUENCE chain;
    /**
     * Filled by the constructor and reused by every encode call.
     */
    private SEQUENCE encoder = new SEQUENCE();
    private static final Tag tag = SEQUENCE.TAG;
    private static final KeyChainCodec decoder = new KeyChainCodec();

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getToken() {
        return this.token;
    }

    public org.mozilla.jss.asn1.BIT_STRING getKey() {
        return this.key;
    }

    public int getChainSize() {
        // A null chain counts as empty.
        return this.chain == null ? 0 : this.chain.size();
    }

    /**
     * index runs from 0 to getChainSize() minus 1; the element is cast to Certificate, as
     * KeyChainCodec decodes it.
     */
    public org.mozilla.jss.pkix.cert.Certificate getCert(int index) {
        org.mozilla.jss.asn1.ASN1Value cert = this.chain;
        if (cert == null) {
            // A null chain counts as empty, so any index is out of bounds.
            throw new ArrayIndexOutOfBoundsException();
        }
        cert = this.chain.elementAt(index);
        return (org.mozilla.jss.pkix.cert.Certificate)cert;
    }

    /**
     * The encoder keeps the three elements in the order given, the list under the [0] tag, as
     * KeyChainCodec reads them.
     */
    public KeyChain(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier token, org.mozilla.jss.asn1.BIT_STRING key, SEQUENCE chain) {
        this.token = token;
        this.encoder.addElement(token);
        this.key = key;
        this.encoder.addElement(key);
        this.chain = chain;
        if (chain != null) {
            // A null chain adds no third element, so the codec's optional slot decodes as absent.
            this.encoder.addElement(new org.mozilla.jss.asn1.EXPLICIT(new Tag(0L), chain));
        }
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        this.encode(tag, outputStream);
    }

    @Override
    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        // The given tag replaces the outer SEQUENCE tag; the contents come from the prebuilt
        // encoder.
        this.encoder.encode(tag, outputStream);
    }

    public static KeyChainCodec getDecoder() {
        return decoder;
    }

    static Tag tag() {
        return tag;
    }
}
