package pl.com.galmelix.asn1;

import java.io.IOException;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;

/**
 * The shape matches the layout described below: the optional version and crls fields, with the
 * certificates field always written.
 */
public class VersionField implements org.mozilla.jss.asn1.j {

    public byte[] getEncoded() {
        return encoded;
    }

    // Encoded as a SEQUENCE of
    //   [0] EXPLICIT version OPTIONAL (left out when it is the default),
    //   contentInfo, explicitly tagged with its own tag,
    //   signerInfos,
    //   certificates,
    //   [1] EXPLICIT crls OPTIONAL

    private ay version = null;
    private ContentInfoBase contentInfo = null;
    private an signerInfos = null;
    private CertificateChoice certificates[] = null;
    private org.mozilla.jss.d.a.f crls[] = null;

    /**
     * Only SignedDataDecoder fills this, with the bytes it read ahead. It is null for instances
     * built here, or when that read-ahead failed.
     */
    public byte[] encoded = null;

    private static final ay defaultVersion = new ay(0L);

    public VersionField(ay version,
                        ContentInfoBase contentInfo,
                        an signerInfos,
                        CertificateChoice[] certificates,
                        org.mozilla.jss.d.a.f[] crls) {
        // A null version becomes the shared default instance. The encoder omits the version only
        // for that exact instance.
        this.version =
            (version == null) ?
            VersionField.defaultVersion :
            version;
        // This must be non-null before encoding, because the encoder reads its tag.
        this.contentInfo = contentInfo;
        this.signerInfos = signerInfos;
        this.certificates = certificates;
        this.crls = crls;
    }


    public VersionField(ContentInfoBase contentInfo,
                        an signerInfos,
                        CertificateChoice[] certificates) {
        this(VersionField.defaultVersion,
                contentInfo,
                signerInfos,
                certificates,
                (org.mozilla.jss.d.a.f[]) null);
    }


    public VersionField(ContentInfoBase contentInfo,
                        an signerInfos,
                        CertificateChoice[] certificates,
                        org.mozilla.jss.d.a.f[] crls) {
        this(VersionField.defaultVersion,
                contentInfo,
                signerInfos,
                certificates,
                crls);
    }



    private static final ai signedDataTag = ad.e;
    @Override
    public ai a_3() {
        return VersionField.signedDataTag;
    }



    @Override
    public void a(java.io.OutputStream ostream)
            throws IOException {
        this.a(null, ostream);
    }

    @Override
    public void a(ai implicitTag, java.io.OutputStream ostream)
            throws IOException {

        ad seq = new ad();

        // add version to content if not equal to default
        // (with explicit tagging)
        if (this.version != defaultVersion) {
            // This is a reference comparison. A separately constructed version with value 0 is
            // still written out.
            K verw = new K(
                    ai.a(0L),
                    new ay(this.version));
            seq.a(verw);
        }

        // contentInfo, explicitly tagged with its own tag,
        // then signerInfos
        seq.a(new K(this.contentInfo.a_3(), this.contentInfo));
        seq.a(signerInfos);

        // add certificates
        ad certSeq = new ad();
        // A null certificates array still writes an empty certificates sequence, so this field is
        // always present.
        if (certificates != null) {
            for (int i = 0; i < certificates.length; i++) {
                   certSeq.a(certificates[i]);
            }
        }
        seq.a(certSeq);

        // explicitly
        // add crls
        if (this.crls != null) {
            // A null crls array leaves the field out. An empty array still writes an empty tagged
            // sequence.
            ad crlSeq = new ad();
            for (int i = 0; i < crls.length; i++) {
                crlSeq.a(crls[i]);
            }
            K crlwrapper = new K(ai.a(1L), crlSeq);
            seq.a(crlwrapper);
        }

        // With no implicit tag, the sequence is written under its own tag.
        if (implicitTag == null)
            seq.a(ostream);
        else
            seq.a(implicitTag, ostream);

    }


    public ContentInfoBase getContentInfo() {
        return contentInfo;
    }


    public an getSignerInfos() {
        return signerInfos;
    }


    public int getCertificateCount() {
        return (certificates == null) ? 0 : certificates.length;
    }

    /**
     * With an array present, an out-of-range index throws ArrayIndexOutOfBoundsException rather
     * than returning null.
     */
    public CertificateChoice getCertificate(int index) {
        return (certificates == null) ? null : certificates[index];
    }


    public int getCrlCount() {
        return (crls == null) ? 0 : crls.length;
    }

    public org.mozilla.jss.d.a.f getCrl(int index) {
        return (crls == null) ? null : crls[index];
    }


    private static final SignedDataDecoder decoder =
            new SignedDataDecoder();

    public static SignedDataDecoder getDecoder() {
        return decoder;
    }

    static ai getSignedDataTag() {
        return VersionField.signedDataTag;
    }

    static ay getDefaultVersion() {
        return VersionField.defaultVersion;
    }

}
