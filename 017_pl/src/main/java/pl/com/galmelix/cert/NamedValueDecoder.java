package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

/**
 * The template of {@link NamedValue} (a message imprint: digest algorithm and digest).
 */
public class NamedValueDecoder extends ConvertingTemplate {

    public NamedValueDecoder() {
        // Both elements are required, so element 0 and element 1 are never null here.
        super(form(), value -> new NamedValue((AlgorithmIdentifier) ((SEQUENCE) value).elementAt(0),
                (OCTET_STRING) ((SEQUENCE) value).elementAt(1)));
    }

    private static SEQUENCE.Template form() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        // The algorithm comes first and the digest second, the order the converter reads them in.
        sequence.addElement(AlgorithmIdentifier.getTemplate());
        sequence.addElement(OCTET_STRING.getTemplate());
        return sequence;
    }
}
