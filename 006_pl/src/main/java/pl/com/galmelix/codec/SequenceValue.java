/*
 * Holds an OBJECT IDENTIFIER with an optional list of PolicyQualifierInfo entries and encodes them
 * as a SEQUENCE. Each constructor appends its parts to the fields SEQUENCE, which is what encode
 * writes. getEntries copies the list into a typed array.
 */
package pl.com.galmelix.codec;

import pl.com.galmelix.cert.policy.PolicyQualifierInfo;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class SequenceValue implements ASN1Value {

    private SEQUENCE fields = new SEQUENCE();

    private OBJECT_IDENTIFIER header;

    private SEQUENCE extras;

    private static final Tag SEQUENCE_TAG = SEQUENCE.TAG;

    private static final SequenceTemplate TEMPLATE = new SequenceTemplate();

    public SequenceValue(OBJECT_IDENTIFIER header, SEQUENCE extras) {
        fields.addElement(header);
        fields.addElement(extras);
        this.header = header;
        this.extras = extras;
    }

    /**
     * Only the header is added to fields, so the encoded SEQUENCE holds one element instead of a
     * null second slot.
     */
    public SequenceValue(OBJECT_IDENTIFIER header) {
        fields.addElement(header);
        this.header = header;
    }

    public OBJECT_IDENTIFIER getHeader() {
        return header;
    }

    public SEQUENCE getExtras() {
        return extras;
    }

    /**
     * Returns a new array on each call, keeping list order. For example, a list of two entries
     * gives an array of length 2. Each element is cast, so an element of another type raises
     * ClassCastException.
     */
    public PolicyQualifierInfo[] getEntries() {
        ChoiceTemplate2.getKeys();
        if ((extras == null)) {
            return new PolicyQualifierInfo[0];
        }

        PolicyQualifierInfo[] attributes = new PolicyQualifierInfo[extras.size()];
        int i = 0;
        while ((i < attributes.length)) {
            attributes[i] = (PolicyQualifierInfo) extras.elementAt(i);
            i++;
        }
        return attributes;
    }

    public Tag getTag() {
        return SEQUENCE_TAG;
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

    public static SequenceTemplate getTemplate() {
        return TEMPLATE;
    }

    static Tag getSequenceTag() {
        return SEQUENCE_TAG;
    }

}
