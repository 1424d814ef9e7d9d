/*
 * Decodes a SEQUENCE whose three elements, tagged [0], [1] and [2], are all optional, and wraps
 * the decoded parts in a CertificateInfo2. The template is built once for each decoder instance.
 * decode hands the stream to that template, then reads each slot by position and leaves an absent
 * slot as null.
 */
package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

import pl.com.galmelix.asn1.GeneralNameDecoder;
import pl.com.galmelix.asn1.cert2.Envelope;
import pl.com.galmelix.asn1.cert2.ExtensionsDecoder;
import pl.com.galmelix.asn1.cert2.IssuerInfo;
import pl.com.galmelix.asn1.cert2.IssuerInfoDecoder;
import pl.com.galmelix.asn1.cert2.TaggedValue;

public class CertificateInfoDecoder implements ASN1Template {
    private SEQUENCE.Template registry;

    public CertificateInfoDecoder() {
        registry = new SEQUENCE.Template();

        // The decoded SEQUENCE keeps this order, and decode relies on it: index 0 is the
        // IssuerInfo, index 1 a SEQUENCE OF general names, index 2 the extensions.
        registry.addOptionalElement(new Tag(0L), new IssuerInfoDecoder());
        registry.addOptionalElement(new Tag(1L), new SEQUENCE.OF_Template(new GeneralNameDecoder()));
        registry.addOptionalElement(new Tag(2L), new ExtensionsDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return CertificateInfo2.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream)
            throws IOException, InvalidBERException {
        // Without an implicit tag, the universal SEQUENCE tag is expected.
        return decode(CertificateInfo2.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream)
            throws IOException, InvalidBERException {
        SEQUENCE seq = (SEQUENCE)
                registry.decode(implicitTag, istream);

        IssuerInfo version = null;
        TaggedValue.getStringTable();

        if (null != seq.elementAt(0)) {
            version = (IssuerInfo) seq.elementAt(0);
        }

        SEQUENCE serial = null;

        if (null != seq.elementAt(1)) {
            serial = (SEQUENCE) seq.elementAt(1);
        }
        Envelope issuer = null;

        if (null != seq.elementAt(2)) {
            issuer = (Envelope) seq.elementAt(2);
        }

        // CertificateInfo2 rebuilds its own SEQUENCE from these parts and does not keep the
        // decoded one, so re-encoding follows its constructor's table branch.
        return new CertificateInfo2(
                version, serial, issuer);

    }
}
