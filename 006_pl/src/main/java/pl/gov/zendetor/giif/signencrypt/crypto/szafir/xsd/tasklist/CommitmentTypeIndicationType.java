package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CommitmentTypeIndicationType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="CommitmentTypeIndicationType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Proof of creation"/>
 *     &lt;enumeration value="Proof of approval"/>
 *     &lt;enumeration value="Proof of sender"/>
 *     &lt;enumeration value="Proof of delivery"/>
 *     &lt;enumeration value="Proof of receipt"/>
 *     &lt;enumeration value="Proof of origin"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CommitmentTypeIndicationType")
@XmlEnum
public enum CommitmentTypeIndicationType {

    /**
     * Proof of Creation
     * 
     */
    @XmlEnumValue("Proof of creation")
    PROOF_OF_CREATION("Proof of creation"),

    /**
     * Proof of Approval
     * 
     */
    @XmlEnumValue("Proof of approval")
    PROOF_OF_APPROVAL("Proof of approval"),

    /**
     * Proof of Sender
     * 
     */
    @XmlEnumValue("Proof of sender")
    PROOF_OF_SENDER("Proof of sender"),

    /**
     * Proof of Delivery
     * 
     */
    @XmlEnumValue("Proof of delivery")
    PROOF_OF_DELIVERY("Proof of delivery"),

    /**
     * Proof of Receipt
     * 
     */
    @XmlEnumValue("Proof of receipt")
    PROOF_OF_RECEIPT("Proof of receipt"),

    /**
     * Proof of Origin
     * 
     */
    @XmlEnumValue("Proof of origin")
    PROOF_OF_ORIGIN("Proof of origin");
    /**
     * This holds the exact schema literal, spaces and lower case included, so it differs from the
     * constant name.
     */
    private final String value;

    CommitmentTypeIndicationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case sensitive, against the literal rather than the enum name. For
     * example, "Proof of origin" maps to PROOF_OF_ORIGIN, but "PROOF_OF_ORIGIN" or "proof of
     * origin" throws.
     */
    public static CommitmentTypeIndicationType fromValue(String v) {
        for (CommitmentTypeIndicationType c : CommitmentTypeIndicationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A null or unknown value falls through the loop and throws, with the input as the
        // message. equals on a non-null literal never throws for null.
        throw new IllegalArgumentException(v);
    }

}
