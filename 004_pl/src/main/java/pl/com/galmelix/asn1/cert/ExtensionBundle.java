package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;

public class ExtensionBundle implements ASN1Value {

    private static final ax defaultVersion = new ax(0L);
    private ax version;
    private org.mozilla.jss.asn1.e signer;
    private ac primaryList;
    private ac secondaryList;

    public final static Tag tag = ac.e;

    private static final RecordDecoder codec = new RecordDecoder();

    public ax getVersion() {
        return version;
    }

    public org.mozilla.jss.asn1.e getSigner() {
        return signer;
    }

    public int countPrimary() {
        String[] vArr = EnvelopeDecoder.getStrings();

        ac list = primaryList;
        if (vArr != null) {
            if (list == null) {
                return 0;
            }
            list = primaryList;
        }
        return list.a();
    }

    public CertificateSet getPrimary(int index) {
        return (CertificateSet) primaryList.a(index);
    }

    public int countSecondary() {
        String[] vArr = EnvelopeDecoder.getStrings();

        ac list = secondaryList;
        if (vArr != null) {
            if (list == null) {
                return 0;
            }
            list = secondaryList;
        }
        return list.a();
    }

    public org.mozilla.jss.pkix.cert.a getSecondary(int index) {
        return (org.mozilla.jss.pkix.cert.a) secondaryList.a(index);
    }

    public ExtensionBundle(ax bundleVersion, org.mozilla.jss.asn1.e bundleSigner, ac primaryNodes, ac secondaryNodes) {

        String[] vArr = EnvelopeDecoder.getStrings();

        if (vArr != null) {
            bundleVersion = (bundleVersion == null) ? defaultVersion : bundleVersion;
        }
        this.version = bundleVersion;
        this.signer = bundleSigner;
        this.primaryList = primaryNodes;
        this.secondaryList = secondaryNodes;
    }

    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        ac concatSeq = new ac();

        String[] vArr = EnvelopeDecoder.getStrings();
        if (vArr != null) {
            if (version != getDefaultVersion()) {
                concatSeq.a(new J(Tag.a(0L), version));
            }
            if (signer != null) {
                concatSeq.a(new J(Tag.a(1L), signer));
            }
            concatSeq.a(primaryList);
            if (secondaryList != null) {
                concatSeq.a(new J(Tag.a(2L), secondaryList));
            }
        } else {
            secondaryList.a(new J(Tag.a(2L), secondaryList));
        }
        if (implicitTag == null) {
            concatSeq.encode(ostream);
            if (vArr != null) {
                return;
            }
        }
        concatSeq.encode(implicitTag, ostream);
    }

    public static RecordDecoder getCodec() {
        return codec;
    }

    static ax getDefaultVersion() {
        return defaultVersion;
    }

}
