/*
 * Holds a version, a content record, a GeneralizedTime, and arrays of certificates and CRL-style
 * Extensions, and writes them as a SEQUENCE in the layout SignedDataDecoder reads back. The
 * constructors fill in the shared default version when none is given. encode builds the SEQUENCE
 * from the fields on each call, and the indexed getters treat a null array as empty. A shared
 * SignedDataDecoder, the SEQUENCE tag and the default version are published statically for the
 * decoder's use.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import pl.com.galmelix.asn1.cert.ExtendedCertInfo;
import pl.com.galmelix.asn1.cert.VersionRecord;

public class VersionField implements org.mozilla.jss.asn1.ASN1Value {

    public byte[] getEncoded() {
        // Returns null unless the instance came from SignedDataDecoder, which sets the field.
        return encoded;
    }

    // Encoded as a SEQUENCE of
    //   [0] EXPLICIT version OPTIONAL (left out when it is the default),
    //   contentInfo, explicitly tagged with its own tag,
    //   signerInfos,
    //   certificates,
    //   [1] EXPLICIT crls OPTIONAL

    private INTEGER version = null;
    private VersionRecord contentInfo = null;
    private GeneralizedTime signerInfos = null;
    private ExtendedCertInfo certificates[] = null;
    private org.mozilla.jss.pkix.cert.Extension crls[] = null;

    /**
     * Only SignedDataDecoder fills this, with the bytes it read ahead. It is null for instances
     * built here.
     */
    public byte[] encoded = null;

    /**
     * encode compares against this by reference, so only this exact instance counts as the
     * default.
     */
    private static final INTEGER defaultVersion = new INTEGER(0L);

    public VersionField(INTEGER version,
                        VersionRecord contentInfo,
                        GeneralizedTime signerInfos,
                        ExtendedCertInfo[] certificates,
                        org.mozilla.jss.pkix.cert.Extension[] crls) {
        // A null version becomes the shared default instance, which is later left out of the
        // encoding.
        this.version =
            (version == null) ?
            VersionField.defaultVersion :
            version;
        this.contentInfo = contentInfo;
        this.signerInfos = signerInfos;
        this.certificates = certificates;
        this.crls = crls;
    }


    public VersionField(VersionRecord contentInfo,
                        GeneralizedTime signerInfos,
                        ExtendedCertInfo[] certificates) {
        this(VersionField.defaultVersion,
                contentInfo,
                signerInfos,
                certificates,
                (org.mozilla.jss.pkix.cert.Extension[]) null);
    }


    public VersionField(VersionRecord contentInfo,
                        GeneralizedTime signerInfos,
                        ExtendedCertInfo[] certificates,
                        org.mozilla.jss.pkix.cert.Extension[] crls) {
        this(VersionField.defaultVersion,
                contentInfo,
                signerInfos,
                certificates,
                crls);
    }



    private static final Tag signedDataTag = SEQUENCE.TAG;
    @Override
    public Tag getTag() {
        return VersionField.signedDataTag;
    }



    @Override
    public void encode(java.io.OutputStream ostream)
            throws IOException {
        this.encode(null, ostream);
    }

    @Override
    public void encode(Tag implicitTag, java.io.OutputStream ostream)
            throws IOException {

        SEQUENCE seq = new SEQUENCE();

        // add version to content if not equal to default
        // (with explicit tagging)
        if (this.version != defaultVersion) {
            EXPLICIT verw = new EXPLICIT(
                    Tag.get(0L),
                    new INTEGER(this.version));
            seq.addElement(verw);
        }

        // contentInfo, which writes its own explicit tag,
        // then signerInfos
        seq.addElement(this.contentInfo);
        seq.addElement(signerInfos);

        // add certificates
        SEQUENCE certSeq = new SEQUENCE();
        if (certificates != null) {
            for (int i = 0; i < certificates.length; i++) {
                   certSeq.addElement(certificates[i]);
            }
        }
        seq.addElement(certSeq);

        // explicitly
        // add crls
        if (this.crls != null) {
            SEQUENCE crlSeq = new SEQUENCE();
            for (int i = 0; i < crls.length; i++) {
                crlSeq.addElement(crls[i]);
            }
            EXPLICIT crlwrapper = new EXPLICIT(Tag.get(1L), crlSeq);
            seq.addElement(crlwrapper);
        }

        // A null tag keeps the SEQUENCE's own universal tag; otherwise the given tag replaces it.
        if (implicitTag == null)
            seq.encode(ostream);
        else
            seq.encode(implicitTag, ostream);

    }


    public VersionRecord getContentInfo() {
        return contentInfo;
    }


    public GeneralizedTime getSignerInfos() {
        return signerInfos;
    }


    public int getCertificateCount() {
        return (certificates == null) ? 0 : certificates.length;
    }

    public ExtendedCertInfo getCertificate(int index) {
        // With a non-null array, an out-of-range index throws ArrayIndexOutOfBoundsException; with
        // a null array, every index yields null.
        return (certificates == null) ? null : certificates[index];
    }


    public int getCrlCount() {
        return (crls == null) ? 0 : crls.length;
    }

    public org.mozilla.jss.pkix.cert.Extension getCrl(int index) {
        return (crls == null) ? null : crls[index];
    }


    /**
     * One template shared by all callers; its constructor builds the element list once.
     */
    private static final SignedDataDecoder decoder =
            new SignedDataDecoder();

    public static SignedDataDecoder getDecoder() {
        return decoder;
    }

    static Tag getSignedDataTag() {
        return VersionField.signedDataTag;
    }

    static INTEGER getDefaultVersion() {
        return VersionField.defaultVersion;
    }

}
