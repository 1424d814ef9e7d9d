/*
 * Decodes the layout that AsnRecord.encode writes back into an AsnRecord, acting as the JSS
 * ASN1Template for it. The constructor builds one SEQUENCE template whose element order mirrors
 * buildSequence: nine required fields, then four optional ones. decode parses with that template,
 * then reads elements by index 0 to 12 and casts them to the record's field types. The template,
 * the indices and buildSequence must therefore stay in step.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;

public class AsnRecordDecoder implements org.mozilla.jss.asn1.ASN1Template {

    /**
     * Built once per decoder and reused for every decode call.
     */
    private org.mozilla.jss.asn1.SEQUENCE.Template parser = new org.mozilla.jss.asn1.SEQUENCE.Template();

    public AsnRecordDecoder() {
        parser.addElement(org.mozilla.jss.asn1.INTEGER.getTemplate());
        parser.addElement(org.mozilla.jss.asn1.PrintableString.getTemplate());
        parser.addElement(org.mozilla.jss.asn1.UTF8String.getTemplate());
        // The two SEQUENCE OF UTF8String entries match issuer and validity; their elements are
        // read back as UTF8String, which the record's array getters depend on.
        parser.addElement(new org.mozilla.jss.asn1.SEQUENCE.OF_Template(org.mozilla.jss.asn1.UTF8String.getTemplate()));
        parser.addElement(new org.mozilla.jss.asn1.SEQUENCE.OF_Template(org.mozilla.jss.asn1.UTF8String.getTemplate()));
        parser.addElement(org.mozilla.jss.asn1.PrintableString.getTemplate());
        parser.addElement(org.mozilla.jss.asn1.PrintableString.getTemplate());
        parser.addElement(org.mozilla.jss.asn1.GeneralizedTime.getTemplate());
        parser.addElement(org.mozilla.jss.asn1.GeneralizedTime.getTemplate());
        // The four optional entries let a nine-element encoding, written at any version other than
        // 4, decode without error.
        parser.addOptionalElement(org.mozilla.jss.asn1.UTF8String.getTemplate());
        parser.addOptionalElement(org.mozilla.jss.asn1.OBJECT_IDENTIFIER.getTemplate());
        parser.addOptionalElement(org.mozilla.jss.asn1.BIT_STRING.getTemplate());
        parser.addOptionalElement(org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
    }

    /**
     * Accepts only the universal SEQUENCE tag that AsnRecord encodes with by default.
     */
    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.Tag tag) {
        return AsnRecord.defaultTag().equals(tag);
    }

    /**
     * Decodes with the default SEQUENCE tag; the implicit-tag overload does the actual work.
     */
    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException
    {
        return decode(AsnRecord.defaultTag(), istream);
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(
            org.mozilla.jss.asn1.Tag implicitTag, InputStream istream)
            throws InvalidBERException, IOException
    {
        // Each cast assumes the position set in the constructor, so reordering the template
        // without changing these indices causes a ClassCastException.
        org.mozilla.jss.asn1.SEQUENCE seq = (org.mozilla.jss.asn1.SEQUENCE)
                parser.decode(implicitTag, istream);
        org.mozilla.jss.asn1.INTEGER version = (org.mozilla.jss.asn1.INTEGER) seq.elementAt(0);
        org.mozilla.jss.asn1.PrintableString algorithmId = (org.mozilla.jss.asn1.PrintableString) seq.elementAt(1);
        org.mozilla.jss.asn1.UTF8String serialNumber = (org.mozilla.jss.asn1.UTF8String) seq.elementAt(2);
        org.mozilla.jss.asn1.SEQUENCE issuer = (org.mozilla.jss.asn1.SEQUENCE) seq.elementAt(3);
        org.mozilla.jss.asn1.SEQUENCE validity = (org.mozilla.jss.asn1.SEQUENCE) seq.elementAt(4);
        org.mozilla.jss.asn1.PrintableString subject = (org.mozilla.jss.asn1.PrintableString) seq.elementAt(5);
        org.mozilla.jss.asn1.PrintableString publicKey = (org.mozilla.jss.asn1.PrintableString) seq.elementAt(6);
        org.mozilla.jss.asn1.GeneralizedTime signature = (org.mozilla.jss.asn1.GeneralizedTime) seq.elementAt(7);
        org.mozilla.jss.asn1.GeneralizedTime digest = (org.mozilla.jss.asn1.GeneralizedTime) seq.elementAt(8);
        // An optional element missing from the input reads back as null at its index, so the field
        // stays null.
        org.mozilla.jss.asn1.UTF8String nonce = null;
        if(seq.elementAt(9) != null) {
            nonce = (org.mozilla.jss.asn1.UTF8String) seq.elementAt(9);
        }
        org.mozilla.jss.asn1.OBJECT_IDENTIFIER extensions = null;
        if(seq.elementAt(10) != null) {
            extensions = (org.mozilla.jss.asn1.OBJECT_IDENTIFIER) seq.elementAt(10);
        }
        org.mozilla.jss.asn1.BIT_STRING mac = null;
        if(seq.elementAt(11) != null) {
            mac = (org.mozilla.jss.asn1.BIT_STRING) seq.elementAt(11);
        }
        org.mozilla.jss.asn1.OCTET_STRING trailer = null;

        if (seq.elementAt(12) != null) {
            trailer = (org.mozilla.jss.asn1.OCTET_STRING) seq.elementAt(12);
        }

        // The version is not compared with the optional fields, and encoded stays null, so
        // encoding the result again rebuilds it from these fields.
        return new AsnRecord(version, algorithmId, serialNumber, issuer, validity, subject, publicKey, signature, digest, nonce, extensions, mac, trailer);
    }

}
