/*
 * Decodes the SEQUENCE KeyChain writes (an algorithm identifier, a bit string and an optional
 * explicit [0] sequence of certificates) and builds a KeyChain from the parts. Both branches on
 * the shared ReportDecoder mode give the same result: a null chain when element 2 is absent, and
 * otherwise the unwrapped certificate sequence.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class KeyChainCodec
implements org.mozilla.jss.asn1.ASN1Template {
    /**
     * Positions 0 to 2 of this template are the indexes decode reads.
     */
    private SEQUENCE.Template codec = new SEQUENCE.Template();

    public KeyChainCodec() {
        this.codec.addElement(org.mozilla.jss.pkix.primitive.AlgorithmIdentifier.getTemplate());
        this.codec.addElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
        // Only the third element is optional; when it is missing, index 2 decodes as null.
        this.codec.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new SEQUENCE.OF_Template(new org.mozilla.jss.pkix.cert.Certificate.Template())));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only KeyChain's SEQUENCE tag.
        return KeyChain.tag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream inputStream) throws InvalidBERException, IOException {
        return this.decode(KeyChain.tag(), inputStream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream inputStream) throws InvalidBERException, IOException {
        SEQUENCE sequence = (SEQUENCE)this.codec.decode(tag, inputStream);
        SEQUENCE chain = null;
        boolean modeSet = ReportDecoder.getMode() != null;
        if (modeSet) {
            // With the mode set, an absent element 2 returns at once with chain still null.
            if (sequence.elementAt(2) == null) return new KeyChain((org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)sequence.elementAt(0), (org.mozilla.jss.asn1.BIT_STRING)sequence.elementAt(1), chain);
            org.mozilla.jss.asn1.ASN1Value certs = sequence.elementAt(2);
            chain = (SEQUENCE)((EXPLICIT)certs).getContent();
        } else {
            // With no mode set the explicit wrapper of element 2, when present, is unwrapped
            // to its sequence; an absent element 2 leaves the chain null.
            chain = sequence.elementAt(2) == null ? null : (SEQUENCE)((EXPLICIT)sequence.elementAt(2)).getContent();
        }
        // The constructor rebuilds the encoder, so a decoded KeyChain re-encodes with the same
        // element layout.
        return new KeyChain((org.mozilla.jss.pkix.primitive.AlgorithmIdentifier)sequence.elementAt(0), (org.mozilla.jss.asn1.BIT_STRING)sequence.elementAt(1), chain);
    }
}
