/*
 * Decodes a two-way ASN.1 CHOICE between an OCTET STRING and a TaggedChoice, and returns the
 * chosen alternative itself rather than the CHOICE holder. Each instance builds its own CHOICE
 * template in the constructor. After that, tagMatch and both decode methods delegate to that
 * template.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import pl.com.galmelix.asn1.extension.TaggedChoice;

public class Asn1Decoder implements ASN1Template {

    public Asn1Decoder() {
        // The field initializer for decoderChoice runs before this constructor body, so the
        // template already exists here. OCTET_STRING is registered first, then TaggedChoice.
        decoderChoice.addElement(OCTET_STRING.getTemplate());
        decoderChoice.addElement(TaggedChoice.getInstance());
    }

    @Override
    public boolean tagMatch(Tag tag) {
        return decoderChoice.tagMatch(tag);
    }

    @Override
    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        // The CHOICE template picks the alternative whose tag matches the next element. getValue
        // unwraps it, so callers get the OCTET_STRING or TaggedChoice directly.
        CHOICE decoded = (CHOICE)decoderChoice.decode(istream);
        return decoded.getValue();
    }

    @Override
    public ASN1Value decode(Tag tag, InputStream istream)
            throws IOException, InvalidBERException {
        // The passed tag is ignored, and the element is decoded by its own tag, because a CHOICE
        // carries no tag of its own.
        return decode(istream);
    }
    private CHOICE.Template decoderChoice = new CHOICE.Template();
    private static String[] stateNames;

    static {
        if (Asn1Decoder.getStateNames() != null) {
            Asn1Decoder.setStateNames(new String[4]);
        }
    }

    public static void setStateNames(String[] stateNames) {
        Asn1Decoder.stateNames = stateNames;
    }

    public static String[] getStateNames() {
        return stateNames;
    }
}
