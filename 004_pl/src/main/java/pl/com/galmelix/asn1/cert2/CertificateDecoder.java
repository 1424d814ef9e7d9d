package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.NodeHolder;

public class CertificateDecoder implements ASN1Template {
    private Z encoder;

    public CertificateDecoder() {
        this.encoder = new Z();
        this.encoder.a(new O());
        this.encoder.a(new TbsCertificateDecoder());
        this.encoder.a(new TaggedValueDecoder());
        this.encoder.a(new org.mozilla.jss.pkix.primitive.e());
        this.encoder.a(new O());
        this.encoder.a(new Name2());
        this.encoder.a(new Y(new SerialNumber()));
        this.encoder.b(new org.mozilla.jss.asn1.k());
        this.encoder.b(new Y(ac.b_3()));
    }

    @Override
    public boolean tagMatch(final Tag tag) {
        return RecordHeader.tag.equals(tag);
    }

    @Override
    public ASN1Value decode(final InputStream inputStream) throws InvalidBERException, IOException {
        return this.decode(RecordHeader.tag, inputStream);
    }

    @Override
    public ASN1Value decode(final Tag tag, final InputStream inputStream) throws InvalidBERException, IOException {
        final ac sequence = (ac)this.encoder.decode(tag, inputStream);
        j optionalValue = null;
        final String[] stringTable = TaggedValue.getStringTable();
        ac extensions = null;
        if (stringTable == null) {
            if (sequence.getTag().equals(j.d)) {
                extensions = sequence;
            }
            extensions = (ac)sequence.a(8);
        } else if (sequence.a() > 7) {
            // element 7 is either the optional value or the extension sequence
            final ASN1Value seventh = sequence.a(7);
            if (seventh != null) {
                if (seventh.getTag().equals(j.d)) {
                    optionalValue = (j)seventh;
                } else if (seventh.getTag().equals(ac.e)) {
                    extensions = (ac)seventh;
                }
            }
            if (sequence.a(8) != null) {
                extensions = (ac)sequence.a(8);
            }
        }
        final ASN1Value element0 = sequence.a(0);
        final ASN1Value element1 = sequence.a(1);
        final ASN1Value element2 = sequence.a(2);
        final ASN1Value element3 = sequence.a(3);
        final ASN1Value element4 = sequence.a(4);
        final ASN1Value element5 = sequence.a(5);
        final ASN1Value element6 = sequence.a(6);
        final RecordHeader header = new RecordHeader((ax)element0, (TbsCertificate)element1, (TaggedValue)element2,
                (org.mozilla.jss.pkix.primitive.d)element3, (ax)element4, (TypePair)element5, (ac)element6,
                optionalValue, extensions);
        if (NodeHolder.getFlags() == null) {
            TaggedValue.setStringTable(new String[1]);
        }
        return header;
    }
}
