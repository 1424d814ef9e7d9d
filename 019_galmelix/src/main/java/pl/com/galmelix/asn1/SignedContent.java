/*
 * Holds a MessageEnvelope and an optional PKCS#7 ContentInfo, and encodes them as a SEQUENCE with
 * the envelope first and the ContentInfo after it when present. extractExtendedInfo decodes the
 * ContentInfo content as SignedData, reads that SignedData's own content as an OCTET_STRING, and
 * decodes those bytes as an ExtendedInfo. decodeExtendedInfo performs the last two steps for a
 * SignedData the caller already holds. A single SignedContentDecoder is shared through getDecoder.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.certificate.MessageEnvelope;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;

public class SignedContent implements ASN1Value {
    /**
     * Null when no ContentInfo was supplied or decoded; encode then writes the envelope alone.
     */
    private ContentInfo signer;

    private MessageEnvelope version;
    static final Tag tag;
    private static final SignedContentDecoder decoder;

    public void setVersion(MessageEnvelope version) {
        this.version = version;
    }

    public MessageEnvelope getVersion() {
        return this.version;
    }

    /**
     * Rejects null with NullPointerException; a SignedContent with no signer comes from the
     * one-argument constructor.
     */
    public void setSigner(ContentInfo signer) {
        checkNotNull(signer);

        this.signer = signer;
    }

    public ContentInfo getSigner() {
        return this.signer;
    }

    public boolean hasSigner() {
        return (this.signer != null);
    }

    /**
     * Decodes three layers in turn: ContentInfo content to SignedData, the inner content to
     * OCTET_STRING, and those bytes to ExtendedInfo. An InvalidBERException from any layer
     * propagates.
     */
    public ExtendedInfo extractExtendedInfo() throws InvalidBERException {
        boolean skip = CertificateUtils.skipChecks;
        if (!(skip) && this.signer == null)
            return null;

        SignedData si = (SignedData) this.signer.getContent()
                .decodeWith(new SignedData.Template());

        OCTET_STRING rawBody = (OCTET_STRING) si.getContentInfo().getContent()
                .decodeWith(new OCTET_STRING.Template());
        // The raw octets are wrapped as ANY so that ExtendedInfoDecoder can parse them, which
        // requires them to be a complete encoding of the ExtendedInfo SEQUENCE.
        ANY eci_content = new ANY(
                rawBody.toByteArray());
        return (ExtendedInfo) eci_content.decodeWith(new ExtendedInfoDecoder());
    }

    /**
     * Same inner decoding as extractExtendedInfo, for a caller that already has the SignedData.
     */
    public static ExtendedInfo decodeExtendedInfo(SignedData signerInfo)
            throws InvalidBERException {
        OCTET_STRING rawBody = (OCTET_STRING) signerInfo.getContentInfo().getContent()
                .decodeWith(new OCTET_STRING.Template());
        ANY eci_content = new ANY(
                rawBody.toByteArray());
        return (ExtendedInfo) eci_content.decodeWith(new ExtendedInfoDecoder());
    }

    /**
     * Decodes again on every call; the SignedData is not stored.
     */
    public SignedData decodeSignerInfo() throws InvalidBERException {
        boolean skip = CertificateUtils.skipChecks;
        if (!(skip) && this.signer == null)
            return null;

        return (SignedData) this.signer.getContent().decodeWith(new SignedData.Template());
    }

    public SignedContent(MessageEnvelope version) {
        this.version = version;
        this.signer = null;
    }

    public SignedContent(MessageEnvelope version, ContentInfo signer) {
        this.version = version;
        this.signer = signer;
    }

    public void encode(OutputStream out) throws IOException {
        encode(tag, out);
    }

    public void encode(Tag tag, OutputStream out)
            throws IOException {
        boolean skip = CertificateUtils.skipChecks;
        // A new SEQUENCE is assembled on each call, so later changes to version or signer are
        // reflected.
        SEQUENCE clone = new SEQUENCE();
        clone.addElement(this.version);
        do {
            if (skip)
                break;
            else {
                // The signer is left out when null, matching its optional position in
                // SignedContentDecoder's template.
                if (this.signer != null)
                    clone.addElement(this.signer);

                clone.encode(tag, out);
            }
        } while (false);
    }

    public Tag getTag() {
        return tag;
    }

    private void checkNotNull(Object obj) {
        if (obj == null)
            throw new NullPointerException();
    }

    static {
        // Both statics are assigned once when the class loads; the decoder instance is shared by
        // all callers of getDecoder.
        tag = SEQUENCE.TAG;
        decoder = new SignedContentDecoder();
    }

    public static SignedContentDecoder getDecoder() {
        return decoder;
    }

}
