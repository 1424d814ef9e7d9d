/*
 * Holds the parts of a record: an optional serial, a version, a validity time, extension info
 * entries and Extension certificates, and builds a fresh SEQUENCE from them on every encode. The
 * shorter constructors pass a shared zero serial, which encode treats as absent, so only a serial
 * supplied by the caller is written as [0] EXPLICIT. Accessors return entries of the stored
 * arrays, guarding null arrays when the string table lookup is non-null.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;

public class TbsRecord implements ASN1Value {
    /**
     * Sentinel compared by identity in encode; a different INTEGER holding 0 passed by a caller is
     * still written out.
     */
    private static final INTEGER zeroSerial = new INTEGER(0L);
    private INTEGER serial;
    private VersionRecord version = null;
    private GeneralizedTime validity = null;
    private ExtendedCertInfo[] extensions = null;
    private Extension[] certificates = null;
    public byte[] signature = null;
    private static final Tag defaultTag = SEQUENCE.TAG;
    private static final AlgorithmIndex helper = new AlgorithmIndex();

    public byte[] getSignature() {
        return this.signature;
    }

    /**
     * When the lookup is non-null, a null serial becomes the zero sentinel, so encode omits it
     * instead of wrapping a null.
     */
    public TbsRecord(INTEGER serialNumber, VersionRecord version, GeneralizedTime validity, ExtendedCertInfo[] extensions, Extension[] certs) {
        String[] print = EnvelopeDecoder.getStrings();
        INTEGER chosen = serialNumber;
        if (print != null) {
            chosen = serialNumber != null ? serialNumber : zeroSerial;
        }
        this.serial = chosen;

        this.version = version;
        this.validity = validity;
        this.extensions = extensions;
        this.certificates = certs;
    }

    public TbsRecord(VersionRecord version, GeneralizedTime validity, ExtendedCertInfo[] extensions) {
        this(zeroSerial, version, validity, extensions, (Extension[])null);
    }

    public TbsRecord(VersionRecord version, GeneralizedTime validity, ExtendedCertInfo[] extensions, Extension[] certs) {
        this(zeroSerial, version, validity, extensions, certs);
    }

    public Tag getTag() {
        return defaultTag;
    }

    public void encode(OutputStream ostream) throws IOException {
        this.encode((Tag)null, ostream);
    }

    /**
     * With a non-null lookup, output order is: [0] serial if present, version, validity, an inner
     * SEQUENCE of all extensions, then [1] EXPLICIT wrapping a SEQUENCE of certificates when that
     * array is non-null.
     */
    public void encode(Tag tag, OutputStream ostream) throws IOException {
        String[] print = EnvelopeDecoder.getStrings();
        SEQUENCE seq = new SEQUENCE();
        if (print != null) {
            if (this.serial != zeroSerial) {
                // The serial is copied into a new INTEGER before being wrapped under context tag
                // 0.
                seq.addElement(new EXPLICIT(Tag.get(0L), new INTEGER(this.serial)));
            }
            seq.addElement(this.version);
            seq.addElement(this.validity);
        }

        SEQUENCE extSubSeq = new SEQUENCE();
        SEQUENCE certsSequence;

        int extSS;
        content:
        {
            certificateList:
            {
                extensionList:
                {
                    // extensions must be non-null here; an empty array still yields an empty inner
                    // SEQUENCE that gets added.
                    for (extSS = 0; extSS < this.extensions.length; ++extSS) {
                        extSubSeq.addElement(this.extensions[extSS]);
                        if (print == null) {
                            break extensionList;
                        }
                    }

                    certsSequence = seq;
                    if (print == null) {
                        break certificateList;
                    }
                    seq.addElement(extSubSeq);
                }
                // Without a certificate array, the [1] element is left out entirely rather than
                // written empty.
                if (this.certificates == null) {
                    break content;
                }
                certsSequence = new SEQUENCE();
            }

            for (extSS = 0; extSS < this.certificates.length; ++extSS) {
                certsSequence.addElement(this.certificates[extSS]);
                if (print == null) {
                    break content;
                }
            }

            // For example, two certificates give [1] { SEQUENCE { c0, c1 } } as the last element
            // of the record.
            seq.addElement(new EXPLICIT(Tag.get(1L), certsSequence));
        }

        // A null tag, as passed by the one-argument encode, keeps the SEQUENCE's own universal
        // tag; a non-null tag replaces it.
        if (tag == null) {
            seq.encode(ostream);
            if (print != null) {
                return;
            }
        }

        seq.encode(tag, ostream);
    }

    public VersionRecord getVersion() {
        return this.version;
    }

    public GeneralizedTime getValidity() {
        return this.validity;
    }

    public int getExtensionCount() {
        String[] printMe = EnvelopeDecoder.getStrings();
        if (printMe != null && this.extensions == null) {
            return 0;
        }
        return this.extensions.length;
    }

    public ExtendedCertInfo getExtension(int index) {
        String[] printMe = EnvelopeDecoder.getStrings();
        if (printMe != null && this.extensions == null) {
            return null;
        }
        return this.extensions[index];
    }

    public int getCertificateCount() {
        String[] printMe = EnvelopeDecoder.getStrings();
        if (printMe != null && this.certificates == null) {
            return 0;
        }
        return this.certificates.length;
    }

    public Extension getCertificate(int index) {
        String[] printMe = EnvelopeDecoder.getStrings();
        if (printMe != null && this.certificates == null) {
            return null;
        }
        return this.certificates[index];
    }

    public static AlgorithmIndex getFallback() {
        return helper;
    }

    static Tag getDefaultTag() {
        return defaultTag;
    }

    static INTEGER getZeroSerial() {
        return zeroSerial;
    }
}
