/*
 * Pairs an ExtensionBundle with an optional CertificateChain and encodes the two as a SEQUENCE.
 * The encoding SEQUENCE is assembled once in the constructor, so encode writes the parts exactly
 * as they were passed in then. The static DocumentDecoder handles the decoding side and is reached
 * through getDecoder.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class DocumentRecord implements ASN1Value {
    private ExtensionBundle record;
    private CertificateChain attributes;
    private SEQUENCE encoder;
    private static final Tag tag;
    private static final DocumentDecoder decoder;

    public ExtensionBundle getRecord() {
        return record;
    }

    public CertificateChain getAttributes() {
        return attributes;
    }

    public DocumentRecord(ExtensionBundle record, CertificateChain attributes) {
        encoder = new SEQUENCE();
        this.record = record;
        encoder.addElement(record);
        this.attributes = attributes;
        // A null chain is left out entirely, which gives a one-element SEQUENCE.
        if (attributes != null) {
            encoder.addElement(attributes);
        }
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        encoder.encode(tag, ostream);
    }

    public static DocumentDecoder getDecoder() {
        return decoder;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    static {
        tag = SEQUENCE.TAG;
        decoder = new DocumentDecoder();
    }
}
