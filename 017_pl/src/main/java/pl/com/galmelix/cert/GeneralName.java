package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * An X.509 GeneralName: its type is the choice's tag number (1 e-mail, 2 DNS name, 4 directory
 * name, 6 URI, 7 IP address, 8 registered identifier; other forms are kept undecoded).
 */
public class GeneralName extends EncodedValue {

    private final int type;

    private final ASN1Value value;

    GeneralName(CHOICE choice) {
        super(choice);
        // The choice's tag number is the type, also for the ANY alternative: an otherName [0]
        // gives 0.
        this.type = (int) choice.getTag().getNum();
        // A directory name comes wrapped in its explicit tag. Unwrapping makes getValue return the
        // Name itself, as it does for every other type.
        this.value = choice.getValue() instanceof EXPLICIT ? ((EXPLICIT) choice.getValue()).getContent() : choice.getValue();
    }

    /** A name of the given type (a directory name is tagged explicitly, the others implicitly). */
    public GeneralName(int type, ASN1Value value) {
        // Type 4 must stay explicit to match the decoding template. The other types get a context
        // tag with their own number.
        super(type == 4 ? new CHOICE(new EXPLICIT(new Tag(4), value)) : new CHOICE(new Tag(type), value));
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public ASN1Value getValue() {
        return value;
    }

    public static ASN1Template getTemplate() {
        CHOICE.Template choice = new CHOICE.Template();
        choice.addElement(new Tag(1), IA5String.getTemplate());
        choice.addElement(new Tag(2), IA5String.getTemplate());
        choice.addElement(new EXPLICIT.Template(new Tag(4), Name.getTemplate()));
        choice.addElement(new Tag(6), IA5String.getTemplate());
        choice.addElement(new Tag(7), OCTET_STRING.getTemplate());
        choice.addElement(new Tag(8), OBJECT_IDENTIFIER.getTemplate());
        // ANY accepts every tag, so it stays last and takes only the forms the alternatives above
        // miss. Their value stays ANY.
        choice.addElement(ANY.getTemplate());
        return new ConvertingTemplate(choice, value -> new GeneralName((CHOICE) value));
    }
}
