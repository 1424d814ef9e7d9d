package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

/**
 * Reads a record back by position; it must stay in step with AsnRecord.buildSequence.
 */
public class AsnRecordDecoder implements org.mozilla.jss.asn1.h {

    /**
     * A single parser template is held per decoder instance, and AsnRecord shares one static
     * decoder.
     */
    private org.mozilla.jss.asn1.aa parser = new org.mozilla.jss.asn1.aa();

    public AsnRecordDecoder() {
        parser.a(org.mozilla.jss.asn1.ay.d());
        parser.a(org.mozilla.jss.asn1.x.a_5());
        parser.a(org.mozilla.jss.asn1.A.a_5());
        // Issuer and validity are each a sequence of A elements, matching getIssuerArray and
        // getValidityArray.
        parser.a(new org.mozilla.jss.asn1.Z(org.mozilla.jss.asn1.A.a_5()));
        parser.a(new org.mozilla.jss.asn1.Z(org.mozilla.jss.asn1.A.a_5()));
        parser.a(org.mozilla.jss.asn1.x.a_5());
        parser.a(org.mozilla.jss.asn1.x.a_5());
        parser.a(org.mozilla.jss.asn1.an.a_5());
        parser.a(org.mozilla.jss.asn1.an.a_5());
        // The last four fields are registered through b rather than a, and their slots are
        // null-checked after parsing.
        parser.b(org.mozilla.jss.asn1.A.a_5());
        parser.b(org.mozilla.jss.asn1.T.e());
        parser.b(org.mozilla.jss.asn1.k.f());
        parser.b(org.mozilla.jss.asn1.V.d());
    }

    @Override
    public boolean a(org.mozilla.jss.asn1.ai tag) {
        return AsnRecord.defaultTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream istream)
            throws InvalidBERException, IOException
    {
        // With no tag given, decoding uses the same default tag the record encodes with.
        return a(AsnRecord.defaultTag(), istream);
    }

    @Override
    public org.mozilla.jss.asn1.j a(
            org.mozilla.jss.asn1.ai implicitTag, InputStream istream)
            throws InvalidBERException, IOException
    {
        org.mozilla.jss.asn1.ad seq = (org.mozilla.jss.asn1.ad)
                parser.a(implicitTag, istream);
        // Positions 0 to 8 are cast unchecked and must line up with the registration order above.
        org.mozilla.jss.asn1.ay version = (org.mozilla.jss.asn1.ay) seq.a(0);
        org.mozilla.jss.asn1.x algorithmId = (org.mozilla.jss.asn1.x) seq.a(1);
        org.mozilla.jss.asn1.A serialNumber = (org.mozilla.jss.asn1.A) seq.a(2);
        org.mozilla.jss.asn1.ad issuer = (org.mozilla.jss.asn1.ad) seq.a(3);
        org.mozilla.jss.asn1.ad validity = (org.mozilla.jss.asn1.ad) seq.a(4);
        org.mozilla.jss.asn1.x subject = (org.mozilla.jss.asn1.x) seq.a(5);
        org.mozilla.jss.asn1.x publicKey = (org.mozilla.jss.asn1.x) seq.a(6);
        org.mozilla.jss.asn1.an signature = (org.mozilla.jss.asn1.an) seq.a(7);
        org.mozilla.jss.asn1.an digest = (org.mozilla.jss.asn1.an) seq.a(8);
        org.mozilla.jss.asn1.A nonce = null;
        if(seq.a(9) != null) {
            nonce = (org.mozilla.jss.asn1.A) seq.a(9);
        }
        org.mozilla.jss.asn1.T extensions = null;
        if(seq.a(10) != null) {
            extensions = (org.mozilla.jss.asn1.T) seq.a(10);
        }
        org.mozilla.jss.asn1.k mac = null;
        if(seq.a(11) != null) {
            mac = (org.mozilla.jss.asn1.k) seq.a(11);
        }
        org.mozilla.jss.asn1.V trailer = null;

        if (seq.a(12) != null) {
            trailer = (org.mozilla.jss.asn1.V) seq.a(12);
        }

        // The encoded field stays null, so re-encoding rebuilds the sequence from these parts and
        // drops the optional ones unless version equals 4.
        return new AsnRecord(version, algorithmId, serialNumber, issuer, validity, subject, publicKey, signature, digest, nonce, extensions, mac, trailer);
    }

}
