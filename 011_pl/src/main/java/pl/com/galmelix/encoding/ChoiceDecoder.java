package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Decodes an {@link AlgorithmId} (a general name: its kind is the context tag, 1, 2 and 6 IA5
 * strings, 4 an explicit directory name, 7 an octet string, 8 an object identifier). Also holds
 * the switches that the encoding classes test; none is set (0).
 */
public class ChoiceDecoder implements ASN1Template {

    /**
     * Shared by every caller and thread with no synchronisation. It starts at 0 and changes only
     * through setStatus.
     */
    private static int status;

    private final CHOICE.Template registry = new CHOICE.Template();

    public ChoiceDecoder() {
        // Tags 1, 2 and 6 share the IA5String template, so only the context tag tells these kinds
        // apart.
        registry.addElement(Tag.get(1L), IA5String.getTemplate());
        registry.addElement(Tag.get(2L), IA5String.getTemplate());
        // Tag 4 is explicit, so the Name keeps its own tag inside the [4] wrapper. decode unwraps
        // it.
        registry.addElement(new EXPLICIT.Template(Tag.get(4L), Name.getTemplate()));
        registry.addElement(Tag.get(6L), IA5String.getTemplate());
        registry.addElement(Tag.get(7L), OCTET_STRING.getTemplate());
        registry.addElement(Tag.get(8L), OBJECT_IDENTIFIER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return registry.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws InvalidBERException, IOException {
        CHOICE choice = (CHOICE) registry.decode(istream);
        ASN1Value value = choice.getValue();
        // An explicit alternative decodes as an EXPLICIT wrapper. Unwrapping it gives AlgorithmId
        // the Name itself, as the other kinds give their values.
        if (value instanceof EXPLICIT) {
            value = ((EXPLICIT) value).getContent();
        }
        // The context tag number (1, 2, 4, 6, 7 or 8) becomes the kind. These small numbers fit an
        // int exactly.
        return new AlgorithmId((int) choice.getTag().getNum(), value);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException, IOException {
        // The given tag is ignored, since each alternative carries its own tag.
        return decode(istream);
    }

    public static int getState() {
        return 0;
    }

    public static int getMode() {
        return 0;
    }

    public static int computeOffset() {
        return 0;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int value) {
        status = value;
    }
}
