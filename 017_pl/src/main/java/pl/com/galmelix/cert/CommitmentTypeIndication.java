package pl.com.galmelix.cert;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;

/**
 * The commitment type indication attribute (ETSI CAdES): the commitment type's identifier and
 * its qualifiers, where given (undecoded).
 */
public class CommitmentTypeIndication extends EncodedValue {

    private final OBJECT_IDENTIFIER commitmentTypeId;

    /**
     * The sequence holds only the identifier; no qualifiers are written from this constructor.
     */
    public CommitmentTypeIndication(OBJECT_IDENTIFIER commitmentTypeId) {
        super(sequence(commitmentTypeId));
        this.commitmentTypeId = commitmentTypeId;
    }

    /**
     * Used by the template. Any decoded qualifiers stay in the sequence but have no getter.
     */
    private CommitmentTypeIndication(SEQUENCE sequence) {
        super(sequence);
        this.commitmentTypeId = (OBJECT_IDENTIFIER) sequence.elementAt(0);
    }

    private static SEQUENCE sequence(OBJECT_IDENTIFIER commitmentTypeId) {
        SEQUENCE sequence = new SEQUENCE();
        sequence.addElement(commitmentTypeId);
        return sequence;
    }

    public OBJECT_IDENTIFIER getCommitmentTypeId() {
        return commitmentTypeId;
    }

    public static ASN1Template getTemplate() {
        SEQUENCE.Template sequence = new SEQUENCE.Template();
        sequence.addElement(OBJECT_IDENTIFIER.getTemplate());
        // Qualifiers are taken undecoded as ANY, so decoding does not depend on their type.
        sequence.addOptionalElement(ANY.getTemplate());
        return new ConvertingTemplate(sequence, value -> new CommitmentTypeIndication((SEQUENCE) value));
    }
}
