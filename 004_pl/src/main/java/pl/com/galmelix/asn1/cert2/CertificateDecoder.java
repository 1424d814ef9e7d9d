/*
 * Decodes a BER SEQUENCE into a RecordHeader. The constructor builds one SEQUENCE template with
 * seven required element templates followed by two optional ones, and decode reads the decoded
 * elements back by index in that same order. How the two optional trailing elements are assigned
 * depends on whether TaggedValue's shared static string table is set. A decode can also set that
 * table, which changes the branches taken by later decodes and by the other decoders and value
 * classes that read it.
 */
package pl.com.galmelix.asn1.cert2;

import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Attribute;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.BIT_STRING;

import pl.com.galmelix.xml.NodeHolder;

public class CertificateDecoder implements ASN1Template {
    /**
     * Built once per decoder; the order of addElement calls fixes the indexes that decode reads.
     */
    private SEQUENCE.Template encoder;

    public CertificateDecoder() {
        this.encoder = new SEQUENCE.Template();
        this.encoder.addElement(new INTEGER.Template());
        this.encoder.addElement(new TbsCertificateDecoder());
        this.encoder.addElement(new TaggedValueDecoder());
        this.encoder.addElement(new AlgorithmIdentifier.Template());
        this.encoder.addElement(new INTEGER.Template());
        this.encoder.addElement(new Name2());
        this.encoder.addElement(new SEQUENCE.OF_Template(new Attribute.Template()));
        // Optional slots 7 and 8; an absent optional element comes back as null at its index, so
        // later indexes never shift.
        this.encoder.addOptionalElement(new BIT_STRING.Template());
        this.encoder.addOptionalElement(new SEQUENCE.OF_Template(SEQUENCE.getTemplate()));
    }

    @Override
    public boolean tagMatch(final Tag tag) {
        // The tag-less decode uses this same RecordHeader tag, so matching and decoding agree.
        return RecordHeader.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(final InputStream inputStream) throws InvalidBERException, IOException {
        return this.decode(RecordHeader.tag, inputStream);
    }

    @Override
    public ASN1Value decode(final Tag tag, final InputStream inputStream) throws InvalidBERException, IOException {
        final SEQUENCE sequence = (SEQUENCE)this.encoder.decode(tag, inputStream);
        BIT_STRING optionalValue = null;
        final String[] stringTable = TaggedValue.getStringTable();
        SEQUENCE extensions = null;
        // With no string table set, the extension sequence is always taken from element 8,
        // whatever element 7 holds.
        if (stringTable == null) {
            if (sequence.getTag().equals(BIT_STRING.TAG)) {
                extensions = sequence;
            }
            extensions = (SEQUENCE)sequence.elementAt(8);
        } else if (sequence.size() > 7) {
            // element 7 is either the optional value or the extension sequence
            final ASN1Value seventh = sequence.elementAt(7);
            // Element 7 may be null when the optional BIT STRING is absent, so it is checked
            // before its tag is read.
            if (seventh != null) {
                if (seventh.getTag().equals(BIT_STRING.TAG)) {
                    optionalValue = (BIT_STRING)seventh;
                } else if (seventh.getTag().equals(SEQUENCE.TAG)) {
                    extensions = (SEQUENCE)seventh;
                }
            }
            // A SEQUENCE at index 8, when present, replaces one already taken from index 7.
            if (sequence.elementAt(8) != null) {
                extensions = (SEQUENCE)sequence.elementAt(8);
            }
        }
        final ASN1Value element0 = sequence.elementAt(0);
        final ASN1Value element1 = sequence.elementAt(1);
        final ASN1Value element2 = sequence.elementAt(2);
        final ASN1Value element3 = sequence.elementAt(3);
        final ASN1Value element4 = sequence.elementAt(4);
        final ASN1Value element5 = sequence.elementAt(5);
        final ASN1Value element6 = sequence.elementAt(6);
        // Each cast relies on the template order above; if a nested template yields another type,
        // Java throws ClassCastException here.
        final RecordHeader header = new RecordHeader((INTEGER)element0, (TbsCertificate)element1, (TaggedValue)element2,
                (AlgorithmIdentifier)element3, (INTEGER)element4, (TypePair)element5, (SEQUENCE)element6,
                optionalValue, extensions);
        // When NodeHolder has no instances, a one-slot string table is installed, so later decodes
        // take the non-null branches.
        if (NodeHolder.getInstances() == null) {
            TaggedValue.setStringTable(new String[1]);
        }
        return header;
    }
}
