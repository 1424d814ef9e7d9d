package pl.com.galmelix.asn1.d.signed;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/** Template of {@link ValueRecord}. */
public class ValueRecordTemplate implements ASN1Template {

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public ValueRecordTemplate() {
        // These four tags must match the indices ValueRecord writes with; each range is read with
        // the TimeRange template under implicit [i].
        for (int i = 0; i < 4; i++) {
            template.addOptionalElement(new Tag(i), new Flags());
        }
        // The trailing element takes [4], the tag ValueRecord gives extra.
        template.addOptionalElement(new Tag(4), ANY.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return ValueRecord.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        return decode(ValueRecord.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) template.decode(implicitTag, istream);
        // Absent optional elements arrive as null, which ValueRecord treats as not present.
        return new ValueRecord((TimeRange) sequence.elementAt(0), (TimeRange) sequence.elementAt(1),
                (TimeRange) sequence.elementAt(2), (TimeRange) sequence.elementAt(3), sequence.elementAt(4));
    }
}
