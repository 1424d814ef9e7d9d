/*
 * Holds an OBJECT IDENTIFIER followed by a nested SEQUENCE and encodes them together as one
 * SEQUENCE built in the constructor. The getters and setters touch only the cached fields, while
 * both encode overloads write the body assembled at construction, so later setter calls do not
 * change the encoded output. A single shared decoder instance is exposed for parsing.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class DualSequence implements ASN1Value {

    /**
     * The body is filled only when flags is null, and null arguments are skipped, so (null, seq)
     * yields a body with one element.
     */
    private SEQUENCE body;

    public OBJECT_IDENTIFIER getFirst() {
        return first;
    }

    public void setFirst(OBJECT_IDENTIFIER first) {
        this.first = first;
    }

    public SEQUENCE getSecond() {
        return second;
    }

    public void setSecond(SEQUENCE second) {
        this.second = second;
    }

    private OBJECT_IDENTIFIER first;

    private SEQUENCE second;

    public DualSequence(OBJECT_IDENTIFIER first, SEQUENCE second) {
        String[] flags = StringConstants.NULL();
        body = new SEQUENCE();
        if (flags == null) {
            if (first != null) {
                body.addElement(first);
            }
            this.first = first;
        }
        if (flags == null) {
            if (second != null) {
                body.addElement(second);
            }
            this.second = second;
        }
    }

    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream outputStream) throws IOException {
        body.encode(outputStream);
    }

    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        body.encode(tag, outputStream);
    }

    /**
     * getTag and the package-visible tagValue both report this static universal SEQUENCE tag.
     */
    private static final Tag tag = SEQUENCE.TAG;
    private static final DualSequenceDecoder decoder = new DualSequenceDecoder();


    public static DualSequenceDecoder getDecoder() {
        return decoder;
    }

    static Tag tagValue() {
        return tag;
    }

}
