package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.i;

public class TbsRecord implements i {
    private static final ax zeroSerial = new ax(0L);
    private ax serial;
    private VersionRecord version = null;
    private am validity = null;
    private ExtendedCertInfo[] extensions = null;
    private org.mozilla.jss.pkix.cert.a[] certificates = null;
    public byte[] signature = null;
    private static final ah defaultTag = ac.e;
    private static final AlgorithmIndex helper = new AlgorithmIndex();

    public byte[] getSignature() {
        return this.signature;
    }

    public TbsRecord(ax serialNumber, VersionRecord version, am validity, ExtendedCertInfo[] extensions, org.mozilla.jss.pkix.cert.a[] certs) {
        String[] print = EnvelopeDecoder.getStrings();
        ax chosen = serialNumber;
        if (print != null) {
            chosen = serialNumber != null ? serialNumber : zeroSerial;
        }
        this.serial = chosen;

        this.version = version;
        this.validity = validity;
        this.extensions = extensions;
        this.certificates = certs;
    }

    public TbsRecord(VersionRecord version, am validity, ExtendedCertInfo[] extensions) {
        this(zeroSerial, version, validity, extensions, (org.mozilla.jss.pkix.cert.a[])null);
    }

    public TbsRecord(VersionRecord version, am validity, ExtendedCertInfo[] extensions, org.mozilla.jss.pkix.cert.a[] certs) {
        this(zeroSerial, version, validity, extensions, certs);
    }

    public ah getTag() {
        return defaultTag;
    }

    public void encode(OutputStream s) throws IOException {
        this.encode((ah)null, s);
    }

    public void encode(ah tag, OutputStream s) throws IOException {
        String[] print = EnvelopeDecoder.getStrings();
        ac seq = new ac();
        if (print != null) {
            if (this.serial != zeroSerial) {
                seq.a(new J(ah.a(0L), new ax(this.serial)));
            }
            seq.a(new J(this.version.getTag(), this.version));
            seq.a(this.validity);
        }

        ac extSubSeq = new ac();
        ac certsSequence;

        int extSS;
        content:
        {
            certificateList:
            {
                extensionList:
                {
                    for (extSS = 0; extSS < this.extensions.length; ++extSS) {
                        extSubSeq.a(this.extensions[extSS]);
                        if (print == null) {
                            break extensionList;
                        }
                    }

                    certsSequence = seq;
                    if (print == null) {
                        break certificateList;
                    }
                    seq.a(extSubSeq);
                }
                if (this.certificates == null) {
                    break content;
                }
                certsSequence = new ac();
            }

            for (extSS = 0; extSS < this.certificates.length; ++extSS) {
                certsSequence.a(this.certificates[extSS]);
                if (print == null) {
                    break content;
                }
            }

            seq.a(new J(ah.a(1L), certsSequence));
        }

        if (tag == null) {
            seq.encode(s);
            if (print != null) {
                return;
            }
        }

        seq.encode(tag, s);
    }

    public VersionRecord getVersion() {
        return this.version;
    }

    public am getValidity() {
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

    public org.mozilla.jss.pkix.cert.a getCertificate(int index) {
        String[] printMe = EnvelopeDecoder.getStrings();
        if (printMe != null && this.certificates == null) {
            return null;
        }
        return this.certificates[index];
    }

    public static AlgorithmIndex getFallback() {
        return helper;
    }

    static ah getDefaultTag() {
        return defaultTag;
    }

    static ax getZeroSerial() {
        return zeroSerial;
    }
}
