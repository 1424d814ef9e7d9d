/*
 * Models a pair of SEQUENCE OF lists in which only the first is encoded: the constructor puts
 * first into an outer SEQUENCE, and encode writes that wrapper. The second list is set afterwards,
 * by ListPairDecoder from the optional element, and setSecond never adds it to the encoded body.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class ListPair implements ASN1Value {

    private SEQUENCE sequence = new SEQUENCE();

    private SEQUENCE first;

    private SEQUENCE second;

    /**
     * The outer sequence keeps the reference passed here, so a later setFirst changes getFirst and
     * getFirstItems but not the encoding.
     */
    public ListPair(SEQUENCE first) {
        sequence.addElement(first);
        this.first = first;
    }

    public SEQUENCE getFirst() {
        return first;
    }

    public void setFirst(SEQUENCE first) {
        this.first = first;
    }

    public SEQUENCE getSecond() {
        return second;
    }

    public void setSecond(SEQUENCE second) {
        this.second = second;
    }

    /**
     * Each element of first is cast to RequestSequence, and the array length equals first.size().
     * For example, three decoded requests give a three-slot array, which is left all null when
     * flags is non-null.
     */
    public RequestSequence[] getFirstItems() {

        RequestSequence[] result = new RequestSequence[first.size()];
        String[] flags = StringConstants.NULL();

        for (int i = 0; flags == null && i < result.length; i++) {
            result[i] = (RequestSequence) first.elementAt(i);
        }

        return result;
    }

    public Tag getTag() {
        return tag;
    }

    public void encode(OutputStream outputStream) throws IOException {
        sequence.encode(outputStream);
    }

    public void encode(Tag tag, OutputStream outputStream) throws IOException {
        sequence.encode(tag, outputStream);
    }

    private static final Tag tag = SEQUENCE.TAG;
    private static final ListPairDecoder decoder = new ListPairDecoder();


    public static ListPairDecoder getDecoder() {
        return decoder;
    }

    static Tag tagValue() {
        return tag;
    }

}
