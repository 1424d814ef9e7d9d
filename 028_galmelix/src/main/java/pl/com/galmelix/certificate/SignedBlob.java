/*
 * Pairs a MessageEnvelope with an optional PKCS #7 ContentInfo and encodes them as an ASN.1
 * SEQUENCE, leaving out the ContentInfo when it is absent. SignedBlobDecoder rebuilds instances
 * from that encoding. getCertificateData decodes the ContentInfo content as SignedData.
 * parseRecord goes further: it decodes the inner content as an OCTET STRING and then reads those
 * octets as a TbsCertList.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.TbsCertList;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * Class holds a message envelope and an optional certificate.
 */
public class SignedBlob implements ASN1Value {

    /**
     * Holds the whole MessageEnvelope. The decoder reads its getVersion to decide whether to keep
     * the ContentInfo.
     */
    private MessageEnvelope version;
    private ContentInfo certificate;
    final static Tag TAG = SEQUENCE.TAG;

    private static final SignedBlobDecoder DECODER = new SignedBlobDecoder();

    public void setVersion(MessageEnvelope version) {
        this.version = version;
    }

    public MessageEnvelope getVersion() {
        return version;
    }

    /**
     * Rejects null with NullPointerException, so only a constructor can leave the certificate
     * unset.
     */
    public void setCertificate(ContentInfo certificate) {
        requireNonNull(certificate);
        this.certificate = certificate;
    }

    public ContentInfo getCertificate() {
        return certificate;
    }

    /**
     * @return true if has certificate
     */
    public boolean hasCertificate() {
        return (certificate != null);
    }

    /**
     * Returns null without a certificate when controlFlag is 0. Otherwise the certificate is
     * converted on every call and its nested bytes decoded as a TbsCertList; malformed bytes
     * raise InvalidBERException.
     */
    public TbsCertList parseRecord()
            throws InvalidBERException {
        ContentInfo fromBytes = certificate;
        if (!CertificateUtils.skipChecks && fromBytes == null) {
            return null; // to avoid NPE
        }
        // Unwraps two layers: the outer content decoded as SignedData, then its encapsulated
        // content decoded as an OCTET STRING.
        fromBytes = certificate;
        // get the bit string from the certificate data
        OCTET_STRING value = (OCTET_STRING) ((SignedData)
                fromBytes.getContent().decodeWith(new SignedData.Template()))
                .getContentInfo().getContent().decodeWith(new OCTET_STRING.Template());

        // The octets are wrapped as ANY so that the TbsCertList decoder can read them as one
        // complete BER encoding.
        ANY seq = new ANY(value.toByteArray());
        // decode its bytes as a certificate record
        return (TbsCertList) seq.decodeWith(TbsCertList.getDecoder());
    }

    /**
     * Static form of parseRecord for a SignedData already in hand, so the outer ContentInfo step
     * is skipped. There is no null check, so cdata and its inner content must be present.
     */
    public static TbsCertList parseRecord(SignedData cdata)
            throws InvalidBERException {
        // get the bit string from the certificate data
        OCTET_STRING value = (OCTET_STRING) cdata.getContentInfo().getContent().decodeWith(new OCTET_STRING.Template());

        ANY seq = new ANY(value.toByteArray());
        // decode its bytes as a certificate record
        return (TbsCertList) seq.decodeWith(TbsCertList.getDecoder());
    }

    /**
     * Decodes the ContentInfo content as SignedData on every call. With skipChecks false, it
     * returns null when no certificate is set.
     */
    public SignedData getCertificateData() throws InvalidBERException {
        SignedData fromBytes = null;

        int controlFlag = CertificateUtils.skipChecks ? 1 : 0;
        ContentInfo jc = certificate;

        if (controlFlag == 0 && jc == null) {
            return null;
        }
        jc = certificate;
        fromBytes = (SignedData) jc
                .getContent().decodeWith(new SignedData.Template());

        return fromBytes;
    }

    public SignedBlob(
            MessageEnvelope version
    ) {
        this.version = version;
        this.certificate = null;
    }

    public SignedBlob(
            MessageEnvelope version,
            ContentInfo certificate
    ) {
        this.version = version;
        this.certificate = certificate;
    }

    public void encode(
            OutputStream ostream
    ) throws IOException {
        encode(TAG, ostream);
    }

    /**
     * With skipChecks false, the envelope is always written and the certificate only when it is
     * non-null, which matches the optional second element in SignedBlobDecoder.
     */
    public void encode(Tag implicitTag, OutputStream ostream)
            throws IOException {
        SEQUENCE seq = new SEQUENCE();
        seq.addElement(version);
        if (!CertificateUtils.skipChecks) {
            if (certificate != null) {
                seq.addElement(certificate);
            }
            seq.encode(implicitTag, ostream);
        }
    }

    public Tag getTag() {
        return TAG;
    }

    private void requireNonNull(Object arg) {
        if (arg == null) throw new NullPointerException();
    }

    /**
     * @return decoder
     */
    public static SignedBlobDecoder getDecoder() {
        return DECODER;
    }
}
