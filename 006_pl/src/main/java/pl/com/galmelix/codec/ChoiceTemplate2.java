package pl.com.galmelix.codec;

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
 * Template of {@link ChoiceValue} (a general name: e-mail, DNS name and URI as IA5 strings [1],
 * [2], [6], a directory name [4], an IP address [7], a registered OID [8]). It also holds the
 * obfuscator's switch that the codec's classes test (set, they take their ordinary path).
 */
public class ChoiceTemplate2 implements ASN1Template {

    /**
     * The array holds five zeros until setKeys runs. The setter keeps the caller's array, not a
     * copy.
     */
    private static int[] keys = new int[5];

    public static int[] getKeys() {
        return keys;
    }

    public static void setKeys(int[] keys) {
        ChoiceTemplate2.keys = keys;
    }

    private final CHOICE.Template choice = new CHOICE.Template();
    {
        // Tags 1, 2, 6, 7 and 8 are implicit, so the context tag replaces the universal one. Tag 4
        // is explicit because a Name is itself a CHOICE and cannot carry an implicit tag.
        choice.addElement(Tag.get(1L), IA5String.getTemplate());
        choice.addElement(Tag.get(2L), IA5String.getTemplate());
        choice.addElement(new EXPLICIT.Template(Tag.get(4L), Name.getTemplate()));
        choice.addElement(Tag.get(6L), IA5String.getTemplate());
        choice.addElement(Tag.get(7L), OCTET_STRING.getTemplate());
        choice.addElement(Tag.get(8L), OBJECT_IDENTIFIER.getTemplate());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return choice.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        CHOICE decoded = (CHOICE) choice.decode(is);
        ASN1Value value = decoded.getValue();
        // Only the [4] alternative arrives wrapped. Unwrapping it hands ChoiceValue the Name
        // itself, like the other alternatives.
        if (value instanceof EXPLICIT) {
            value = ((EXPLICIT) value).getContent();
        }
        // The tag number identifies the alternative, for example 2 for a DNS name. The largest
        // here is 8, so the int cast loses nothing.
        return new ChoiceValue((int) decoded.getTag().getNum(), value);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        return decode(is);
    }
}
