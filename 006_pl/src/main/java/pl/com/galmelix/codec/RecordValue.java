/*
 * Holds a record made of an algorithm identifier, an OCTET STRING and an optional PairSequence,
 * and encodes it as a SEQUENCE. The constructor stores the three parts both in their own fields
 * and in the fields SEQUENCE. encode writes only that SEQUENCE, so the setters change what the
 * getters return but not what is encoded. RecordTemplate builds instances when decoding, and the
 * shared TEMPLATE returned by getTemplate is its decoder.
 */
package pl.com.galmelix.codec;


import pl.com.galmelix.asn1.PairSequence;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class RecordValue implements ASN1Value {

    /**
     * Set at class load, before any instance initializer builds the default name below.
     */
    private static final String LABEL = decodeLabel("");

    private SEQUENCE fields;

    private org.mozilla.jss.asn1.OCTET_STRING attributes = null;

    private PairSequence constraints = null;

    /**
     * This default identifier is replaced by the constructor's argument, because the one
     * constructor shown always assigns name.
     */
    private AlgorithmIdentifier name = new AlgorithmIdentifier(new OBJECT_IDENTIFIER(LABEL));

    /**
     * getTag here and tagMatch in RecordTemplate both rely on this universal SEQUENCE tag.
     */
    private final static Tag RECORD_TAG = SEQUENCE.TAG;

    private static final RecordTemplate TEMPLATE = new RecordTemplate();

    public RecordValue(AlgorithmIdentifier name, org.mozilla.jss.asn1.OCTET_STRING extras, PairSequence constraints) {
        attributes = extras;
        this.constraints = constraints;
        this.name = name;
        fields = new SEQUENCE();
        // This order fixes the encoding order, and it must match the element order that
        // RecordTemplate decodes.
        fields.addElement(name);
        fields.addElement(extras);
        fields.addElement(constraints);
    }

    public org.mozilla.jss.asn1.OCTET_STRING getAttributes() {
        return attributes;
    }

    /**
     * Only the field changes, because the fields SEQUENCE built in the constructor keeps the
     * earlier value.
     */
    public void setAttributes(org.mozilla.jss.asn1.OCTET_STRING attributes) {
        this.attributes = attributes;
    }

    public PairSequence getConstraints() {
        return constraints;
    }

    /**
     * As with setAttributes, encode still writes the constraints given to the constructor.
     */
    public void setConstraints(PairSequence constraints) {
        this.constraints = constraints;
    }

    public AlgorithmIdentifier getName() {
        return name;
    }

    public void setName(AlgorithmIdentifier name) {
        this.name = name;
    }

    public Tag getTag() {
        return RECORD_TAG;
    }

    public void encode(OutputStream os) throws IOException {
        fields.encode(os);
    }

    /**
     * aTag replaces the SEQUENCE tag, so an enclosing structure can apply implicit tagging.
     */
    public void encode(Tag aTag, OutputStream os) throws IOException {
        fields.encode(aTag, os);
    }

    public static RecordTemplate getTemplate() {
        return TEMPLATE;
    }

    static Tag getRecordTag() {
        return RECORD_TAG;
    }

    // The label is stored XOR-masked and unmasked once when the class loads.
    private static String decodeLabel(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 43;
                    break;
                case 4:
                    key = 114;
                    break;
                case 5:
                    key = 36;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (99 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
