package pl.com.galmelix.asn1.d.signed;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

/**
 * The template of {@link TimeRange} (what the envelope decoders read it with), which also carries the
 * obfuscator's switch the package's values test ({@code getValues}: unset, their ordinary path).
 */
public class Flags implements ASN1Template {

    /**
     * Static, so one value is shared by every caller in the class loader; the setter stores the
     * array as given.
     */
    private static String[] values;

    private final SEQUENCE.Template template = new SEQUENCE.Template();

    public Flags() {
        template.addElement(INTEGER.getTemplate());
        template.addElement(INTEGER.getTemplate());
        // The optional third element may be of any type and must come last.
        template.addOptionalElement(ANY.getTemplate());
    }

    public static String[] getValues() {
        return values;
    }

    public static void setValues(String[] newValues) {
        values = newValues;
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return TimeRange.TAG.equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        return decode(TimeRange.TAG, istream);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream istream) throws IOException, InvalidBERException {
        SEQUENCE sequence = (SEQUENCE) template.decode(implicitTag, istream);
        // The size check turns a missing third element into null, so TimeRange leaves it out when
        // it encodes again.
        return new TimeRange((INTEGER) sequence.elementAt(0), (INTEGER) sequence.elementAt(1),
                sequence.size() > 2 ? sequence.elementAt(2) : null);
    }
}
