/*
 * Decodes a SEQUENCE of an AlgorithmIdentifier, an OCTET STRING and an optional PairSequence into
 * a RecordValue. decode casts each element by its position, so the order set up in the initializer
 * must match the argument order of RecordValue's constructor. The AlgorithmIdentifier slot is
 * given a default built from LABEL.
 */
package pl.com.galmelix.codec;


import pl.com.galmelix.asn1.PairSequence;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class RecordTemplate implements ASN1Template {

    private SEQUENCE.Template templates = new SEQUENCE.Template();

    /**
     * As a static field this is set at class load, before any instance initializer builds the
     * default identifier below.
     */
    private static final String LABEL = decodeLabel("");

    {
        // The second argument supplies a default value for this first element of the template.
        templates.addElement(AlgorithmIdentifier.getTemplate(), new AlgorithmIdentifier(new OBJECT_IDENTIFIER(LABEL)));
        templates.addElement(org.mozilla.jss.asn1.OCTET_STRING.getTemplate());
        templates.addOptionalElement(PairSequence.getHelper());
    }

    public boolean tagMatch(Tag atag) {
        return RecordValue.getRecordTag().equals(atag);
    }

    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(RecordValue.getRecordTag(), is);
    }

    public ASN1Value decode(Tag atag, InputStream is) throws InvalidBERException, IOException {
        final SEQUENCE seq = (SEQUENCE) templates.decode(atag, is);
        // Element 2 is null when the optional PairSequence is missing, and it is passed on
        // unchanged as null.
        return new RecordValue((AlgorithmIdentifier) seq.elementAt(0), (org.mozilla.jss.asn1.OCTET_STRING) seq.elementAt(1), (PairSequence) seq.elementAt(2));
    }

    // The label is stored XOR-masked and unmasked once when the class loads.
    private static String decodeLabel(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 26;
                    break;
                case 4:
                    key = 93;
                    break;
                case 5:
                    key = 64;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (59 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
