/*
 * Holds one value that is either an OCTET STRING or a SEQUENCE-tagged TaggedChoice, and forwards
 * getTag and encoding to it so it can stand where that CHOICE is expected. getInstance shares one
 * Asn1Decoder that decodes the same two alternatives.
 */
package pl.com.galmelix.asn1.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import pl.com.galmelix.asn1.extension.TaggedChoice;

public class ChoiceWrapper implements ASN1Value {

    private OCTET_STRING choice;
    private TaggedChoice value;

    public ChoiceWrapper(ASN1Value candidateValue) {
        // A null candidate throws NullPointerException here. Any tag other than OCTET STRING or
        // SEQUENCE throws IllegalArgumentException, and a SEQUENCE-tagged value that is not a
        // TaggedChoice fails the cast with ClassCastException.
        boolean isChoiceTag = candidateValue.getTag().equals(OCTET_STRING.TAG);
        boolean isValueTag = candidateValue.getTag().equals(SEQUENCE.TAG);

        if (isChoiceTag) {
            choice = (OCTET_STRING) candidateValue;
        } else if (isValueTag) {
            value = (TaggedChoice) candidateValue;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Tag getTag() {
        return resolve().getTag();
    }

   /**
    * The constructor sets exactly one of the two fields, so this returns whichever alternative was
    * given.
    */
   public ASN1Value resolve() {
        return choice != null ? choice : value;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        resolve().encode(ostream);
    }

    @Override
    public void encode(Tag brokenPrototype, OutputStream ostream) throws IOException {
        // The tag argument is ignored, so the alternative is always written with its own tag.
        encode(ostream);
    }
    private static final Asn1Decoder instance = new Asn1Decoder();

    public static Asn1Decoder getInstance() {
        return instance;
    }
}
