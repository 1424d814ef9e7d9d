package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.aq;
import org.mozilla.jss.asn1.ay;

public class SignedDataDecoder implements org.mozilla.jss.asn1.h {

    /**
     * Decoding reads fields by position 0 to 4, so the registration order below must not change.
     */
    private aa registry = null;

    public SignedDataDecoder() {
        registry = new aa();

        // Positions 0 and 4 use b, and decoding treats both as possibly absent (null).
        registry.b(
                new L(
                        new ai(0L),
                new P()));

        registry.a(
                new org.mozilla.jss.asn1.f() );

        registry.a(
                new aq() );

        registry.a(
                new Z(
                        CertificateChoice.getTemplate() ) );

        registry.b(
                new L(
                        new ai(1L),
                new Z(
                        org.mozilla.jss.d.a.f.d() )
                ));

    }

    @Override
    public boolean a(ai tag) {
        return VersionField.getSignedDataTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(java.io.InputStream istream)
            throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

        return this.a(
                VersionField.getSignedDataTag(),
                istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(
            ai implicitTag,
            java.io.InputStream istream)
            throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

        byte[] newInput = null;

        try {
            // The element is read ahead and then rewound, so the registry parses the same bytes.
            // The stream must support mark/reset, and the mark must survive this read.
            istream.mark(30);
            org.mozilla.jss.asn1.f anyDecoder = new org.mozilla.jss.asn1.f();
            org.mozilla.jss.asn1.e dec = (org.mozilla.jss.asn1.e) anyDecoder.a(istream);
            newInput = dec.a_4();
            istream.reset();
        } catch (Exception ex) {
            // the raw encoding stays null, decoding goes on
            ex.printStackTrace();
        }


        ad seq = (ad) registry.a(implicitTag, istream);

        org.mozilla.jss.asn1.j cv;

        ay version = VersionField.getDefaultVersion();
        ContentInfoBase contentInfo = null;
        an signerInfos;
        CertificateChoice[] certificates = null;
        org.mozilla.jss.d.a.f[] crls = null;

        // item #1 explicit version
        cv = seq.a(0);
        if (cv != null) {
            // Only a tag value of 0 replaces the default version. The default instance is kept
            // otherwise, so re-encoding omits it again.
            if (((K) cv).a_3().a() == 0L) {
                version = (ay) ((K) cv).a_4();
            }
        }

        // item #2 ContentInfo (or P7ContentInfo)
        org.mozilla.jss.asn1.e rawContentInfo = (org.mozilla.jss.asn1.e) seq.a(1);
        // Tag value 1 selects ContentInfo and 2 selects P7ContentInfo. Any other value leaves
        // contentInfo null, and VersionField cannot encode that.
        if (rawContentInfo.a_3().a() == 1L) {
            contentInfo = (ContentInfo)
                    ContentInfo.getTemplate()
                    .a(rawContentInfo.a_3(),
                    new java.io.ByteArrayInputStream(
                    rawContentInfo.a_4() ));
        } else if (rawContentInfo.a_3().a() == 2L) {
            contentInfo = (P7ContentInfo)
                    P7ContentInfo.getTemplate()
                    .a(rawContentInfo.a_3(),
                    new java.io.ByteArrayInputStream(
                    rawContentInfo.a_4() ));
        }

        // item #3 signerInfos
        signerInfos = (an) seq.a(2);


        // item #4 series of extended certificates and certificates
        ad certSeq = (ad) seq.a(3);

        // An absent or empty certificates sequence leaves certificates null, so the count reads 0.
        if ((certSeq != null) &&
            (certSeq.a_4() > 0)) {

            certificates = new CertificateChoice[certSeq.a_4()];

            for (int i = 0; i < certSeq.a_4(); i++) {
                certificates[i] = (CertificateChoice) certSeq.a(i);
            }

        }

        // item #5 explicitly tagged series of CRLs
        cv = seq.a(4);
        // A present but empty CRL field yields an empty array. The field therefore stays present
        // on re-encoding.
        if (cv != null) {
            ad crlSeq = (ad) ((K) cv).a_4();
            crls = new org.mozilla.jss.d.a.f[crlSeq.a_4()];
            for (int i = 0; i < crls.length; i++) {
                crls[i] = (org.mozilla.jss.d.a.f) crlSeq.a(i);
            }
        }

        VersionField vf;

        vf = new VersionField(version, contentInfo, signerInfos, certificates, crls);
        // This is set after construction, because no constructor takes the raw bytes.
        vf.encoded = newInput;

        return vf;
    }
}
