/*
 * Decodes a SEQUENCE into a VersionField: an optional [0] version, a content element, a
 * GeneralizedTime, a SEQUENCE OF ExtendedCertInfo and an optional [1] SEQUENCE OF Extension. The
 * constructor builds the SEQUENCE template once. decode first captures the whole element's bytes
 * and runs the template over them. It then converts each element by position and stores the
 * captured bytes in the result, so getEncoded can return them. Tag matching and the default
 * version come from VersionField.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.INTEGER;
import pl.com.galmelix.asn1.cert.AlternativeElement;
import pl.com.galmelix.asn1.cert.DetailsElement;
import pl.com.galmelix.asn1.cert.ExtendedCertInfo;
import pl.com.galmelix.asn1.cert.VersionRecord;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

public class SignedDataDecoder implements org.mozilla.jss.asn1.ASN1Template {

    private SEQUENCE.Template registry = null;

    public SignedDataDecoder() {
        registry = new SEQUENCE.Template();

        // decode reads elements by index, and these indices are the positions 0 to 4 added here,
        // so inserting or reordering elements shifts every one of them.
        registry.addOptionalElement(
                new EXPLICIT.Template(
                        new Tag(0L),
                new INTEGER.Template()));

        // Kept as ANY so that decode can choose the concrete type from the tag number afterwards.
        registry.addElement(
                new org.mozilla.jss.asn1.ANY.Template() );

        registry.addElement(
                new GeneralizedTime.Template() );

        registry.addElement(
                new SEQUENCE.OF_Template(
                        ExtendedCertInfo.getCodec() ) );

        registry.addOptionalElement(
                new EXPLICIT.Template(
                        new Tag(1L),
                new SEQUENCE.OF_Template(
                        org.mozilla.jss.pkix.cert.Extension.getTemplate() )
                ));

    }

    @Override
    public boolean tagMatch(Tag tag) {
        // Matches only the SEQUENCE tag that VersionField reports, so an implicitly tagged
        // instance is not recognised here.
        return VersionField.getSignedDataTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(java.io.InputStream istream)
            throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

        return this.decode(
                VersionField.getSignedDataTag(),
                istream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(
            Tag implicitTag,
            java.io.InputStream istream)
            throws org.mozilla.jss.asn1.InvalidBERException, java.io.IOException {

        // The element is read whole first, and the registry then parses those same bytes.
        org.mozilla.jss.asn1.ANY.Template anyDecoder = new org.mozilla.jss.asn1.ANY.Template();
        org.mozilla.jss.asn1.ANY dec = (org.mozilla.jss.asn1.ANY) anyDecoder.decode(istream);
        byte[] newInput = dec.getEncoded();


        // The ANY read accepts any outer tag; implicitTag is applied only in this second parse of
        // the copied bytes.
        SEQUENCE seq = (SEQUENCE) registry.decode(implicitTag,
                new java.io.ByteArrayInputStream(newInput));

        org.mozilla.jss.asn1.ASN1Value cv;

        // If the [0] element is absent, the shared default instance stays here.
        // VersionField.encode recognises that instance by identity and leaves it out again on
        // output.
        INTEGER version = VersionField.getDefaultVersion();
        VersionRecord contentInfo = null;
        GeneralizedTime signerInfos;
        ExtendedCertInfo[] certificates = null;
        org.mozilla.jss.pkix.cert.Extension[] crls = null;

        // item #1 explicit version
        cv = seq.elementAt(0);
        if (cv != null) {
            if (((EXPLICIT) cv).getTag().getNum() == 0L) {
                version = (INTEGER) ((EXPLICIT) cv).getContent();
            }
        }

        // item #2 ContentInfo (or P7ContentInfo)
        org.mozilla.jss.asn1.ANY rawContentInfo = (org.mozilla.jss.asn1.ANY) seq.elementAt(1);
        // Only the tag number is checked. 1 selects DetailsElement, 2 selects AlternativeElement,
        // and any other number leaves contentInfo null. The raw encoding is parsed again under its
        // own tag.
        if (rawContentInfo.getTag().getNum() == 1L) {
            contentInfo = (DetailsElement)
                    DetailsElement.getTemplate()
                    .decode(rawContentInfo.getTag(),
                    new java.io.ByteArrayInputStream(
                    rawContentInfo.getEncoded() ));
        } else if (rawContentInfo.getTag().getNum() == 2L) {
            contentInfo = (AlternativeElement)
                    AlternativeElement.getTemplate()
                    .decode(rawContentInfo.getTag(),
                    new java.io.ByteArrayInputStream(
                    rawContentInfo.getEncoded() ));
        }

        // item #3 signerInfos
        signerInfos = (GeneralizedTime) seq.elementAt(2);


        // item #4 series of extended certificates and certificates
        SEQUENCE certSeq = (SEQUENCE) seq.elementAt(3);

        // An empty certificate SEQUENCE leaves certificates null, so the result reports a count of
        // 0 in either case.
        if ((certSeq != null) &&
            (certSeq.size() > 0)) {

            certificates = new ExtendedCertInfo[certSeq.size()];

            for (int i = 0; i < certSeq.size(); i++) {
                certificates[i] = (ExtendedCertInfo) certSeq.elementAt(i);
            }

        }

        // item #5 explicitly tagged series of CRLs
        cv = seq.elementAt(4);
        if (cv != null) {
            // A [1] element holding an empty SEQUENCE gives a zero-length array, not null.
            // getCrlCount is then 0, but encode writes the [1] wrapper again.
            SEQUENCE crlSeq = (SEQUENCE) ((EXPLICIT) cv).getContent();
            crls = new org.mozilla.jss.pkix.cert.Extension[crlSeq.size()];
            for (int i = 0; i < crls.length; i++) {
                crls[i] = (org.mozilla.jss.pkix.cert.Extension) crlSeq.elementAt(i);
            }
        }

        VersionField vf;

        vf = new VersionField(version, contentInfo, signerInfos, certificates, crls);
        // Keeping the input bytes lets getEncoded return the exact encoding received instead of a
        // fresh re-encoding.
        vf.encoded = newInput;

        return vf;
    }
}
