/*
 * Wraps a SEQUENCE of EssCertId values inside an outer SEQUENCE, so encoding writes a SEQUENCE
 * holding that inner SEQUENCE. The outer sequence is fixed at construction. setElements replaces
 * only the field read by getElements and getElementArray, not what encode writes.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class ItemList implements ASN1Value {

    private SEQUENCE sequence = new SEQUENCE();

    private SEQUENCE elements;

    public ItemList(SEQUENCE elements) {
        sequence.addElement(elements);
        this.elements = elements;
    }

    public SEQUENCE getElements() {
        return elements;
    }

    public void setElements(SEQUENCE elements) {
        this.elements = elements;
    }

    /**
     * Each element is cast to EssCertId, so an element of any other type throws
     * ClassCastException. When flags is non-null the loop is skipped and the array holds only
     * nulls.
     */
    public EssCertId[] getElementArray() {
        String[] flags = StringConstants.NULL();
        EssCertId[] result = new EssCertId[elements.size()];

        for (int i = 0; flags == null && i < result.length; i++) {
            result[i] = (EssCertId) elements.elementAt(i);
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

    /**
     * Both encode overloads write through the outer sequence, and getTag reports the universal
     * SEQUENCE tag.
     */
    private static final Tag tag = SEQUENCE.TAG;
    private static final ItemListDecoder decoder = new ItemListDecoder();


    public static ItemListDecoder getDecoder() {
        return decoder;
    }

    static Tag tagValue() {
        return tag;
    }

}
