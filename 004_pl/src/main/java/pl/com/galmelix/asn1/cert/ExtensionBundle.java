/*
 * Holds a version INTEGER, an optional signer of any type, a primary SEQUENCE and an optional
 * secondary SEQUENCE. It encodes them as one SEQUENCE, with version, signer and secondary list
 * under explicit tags 0, 1 and 2. The getters cast primary entries to CertificateSet and secondary
 * entries to Extension. The static RecordDecoder returned by getCodec provides decoding. The
 * constructor, the count methods and encode branch on whether EnvelopeDecoder.getStrings() returns
 * null.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

public class ExtensionBundle implements ASN1Value {

    /**
     * Shared default object; encode compares version with it by reference, so only this exact
     * instance counts as the default.
     */
    private static final INTEGER defaultVersion = new INTEGER(0L);
    private INTEGER version;
    private ANY signer;
    private SEQUENCE primaryList;
    private SEQUENCE secondaryList;

    public final static Tag tag = SEQUENCE.TAG;

    private static final RecordDecoder codec = new RecordDecoder();

    public INTEGER getVersion() {
        return version;
    }

    public ANY getSigner() {
        return signer;
    }

    /**
     * With a non-null vArr, an absent primary list counts as zero instead of failing on size().
     */
    public int countPrimary() {
        String[] vArr = EnvelopeDecoder.getStrings();

        SEQUENCE list = primaryList;
        if (vArr != null) {
            if (list == null) {
                return 0;
            }
            list = primaryList;
        }
        return list.size();
    }

    public CertificateSet getPrimary(int index) {
        return (CertificateSet) primaryList.elementAt(index);
    }

    /**
     * Same rule as countPrimary, applied to the secondary list.
     */
    public int countSecondary() {
        String[] vArr = EnvelopeDecoder.getStrings();

        SEQUENCE list = secondaryList;
        if (vArr != null) {
            if (list == null) {
                return 0;
            }
            list = secondaryList;
        }
        return list.size();
    }

    public Extension getSecondary(int index) {
        return (Extension) secondaryList.elementAt(index);
    }

    public ExtensionBundle(INTEGER bundleVersion, ANY bundleSigner, SEQUENCE primaryNodes, SEQUENCE secondaryNodes) {

        String[] vArr = EnvelopeDecoder.getStrings();

        // With a non-null vArr, a null version becomes the shared default object, so encode later
        // leaves out [0]; e.g. passing null yields an encoding without the version element.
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
        SEQUENCE concatSeq = new SEQUENCE();

        String[] vArr = EnvelopeDecoder.getStrings();
        if (vArr != null) {
            // A separate INTEGER holding 0 is not the default object and is still written as [0].
            // The primary list is always written untagged, between the optional signer and the
            // optional secondary list.
            if (version != getDefaultVersion()) {
                concatSeq.addElement(new EXPLICIT(Tag.get(0L), version));
            }
            if (signer != null) {
                concatSeq.addElement(new EXPLICIT(Tag.get(1L), signer));
            }
            concatSeq.addElement(primaryList);
            if (secondaryList != null) {
                concatSeq.addElement(new EXPLICIT(Tag.get(2L), secondaryList));
            }
        } else {
            secondaryList.addElement(new EXPLICIT(Tag.get(2L), secondaryList));
        }
        // A null implicitTag means the sequence's own tag; with a non-null vArr only that one
        // encode runs.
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

    static INTEGER getDefaultVersion() {
        return defaultVersion;
    }

}
