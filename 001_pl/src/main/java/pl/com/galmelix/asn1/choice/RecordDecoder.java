package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;

public class RecordDecoder implements ASN1Template {

    private X decoders = new X();

    public RecordDecoder() {
        decoders.b(TaggedPair.getDecoder());
        decoders.b(ValueChoice.getDecoder());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Record.getTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in)
            throws InvalidBERException, IOException {
        return decode(Record.getTag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in)
            throws InvalidBERException, IOException {
        aa sequence = (aa) decoders.a(tag, in);
        String flag = ListSequenceDecoder.getFlag();

        // Both elements are optional
        ASN1Value element = sequence.a(0);
        if (flag == null) {
            if (element != null && sequence.a(1) != null) {
                return new Record((TaggedPair) sequence.a(0), (ValueChoice) sequence.a(1));
            }
            element = sequence.a(0);
            if (element != null) {
                return new Record((TaggedPair) sequence.a(0));
            }
            element = sequence.a(1);
        }

        if (element != null) {
            return new Record((ValueChoice) sequence.a(1));
        }

        return new Record();
    }
}
