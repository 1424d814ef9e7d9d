/*
 * Decodes a SEQUENCE of a CodeEnum and an optional [0]-tagged value into an Envelope, matching on
 * Envelope's tag and using it as the default. The class also keeps a static string array with a
 * getter and a setter. Its initializer creates a four-slot array only when no array is present
 * yet.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.ASN1Template;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class EnvelopeDecoder implements ASN1Template {
    private SEQUENCE.Template template;
    private static String strings[];

    static {
        if(getStrings() == null) {
            setStrings(new String[4]);
        }
    }

    public EnvelopeDecoder() {
        template = new SEQUENCE.Template();
        template.addElement(CodeEnum.getCodec());
        template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new Serial2()));
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return Envelope.getDefaultTag().equals(tag);
    }

    @Override
    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return decode(Envelope.getDefaultTag(), in);
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) template.decode(tag, in);
        CodeEnum encCode = (CodeEnum) seq.elementAt(0);
        ASN1Value field = seq.elementAt(1);
        ValuePair pair;
        // the pair may arrive wrapped in an explicit tag
        if (field instanceof EXPLICIT) {
            pair = (ValuePair) ((EXPLICIT) field).getContent();
        } else {
            // Also reached when the optional element is absent. In that case field is null, the
            // cast succeeds on null, and the Envelope receives a null pair.
            pair = (ValuePair) field;
        }
        return new Envelope(encCode, pair);
    }

    /**
     * Replaces the shared array for every caller, and no copy is made.
     */
    public static void setStrings(String s[]) {
        strings = s;
    }

    public static String[] getStrings() {
        return strings;
    }
}
