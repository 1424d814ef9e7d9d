/*
 * Pairs a SEQUENCE and an INTEGER and encodes them as a two-element SEQUENCE built once in the
 * constructor. The same two objects are kept in fields for the getters and also sit inside the
 * inner SEQUENCE, so later changes to first show when encoding. getElements reads the first part
 * as GeneralNameChoice entries. One static AsnHelper is shared by all instances.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

/**
 * PairSequence holds an ASN.1 SEQUENCE built from two elements,
 * both of which must be given.
 */
public class PairSequence implements ASN1Value {

    private SEQUENCE first;

    private INTEGER second;

    private SEQUENCE sequence;

    public PairSequence(SEQUENCE first, INTEGER second) {
        // A null in either argument throws IllegalArgumentException before any field is set.
        if (first == null || second == null) {
            throw new IllegalArgumentException();
        }
        sequence = new SEQUENCE();
        this.first = first;
        sequence.addElement( first );
        this.second = second;
        sequence.addElement( second );
    }

    public SEQUENCE getFirst() {
        return first;
    }

    public INTEGER getSecond() {
        return second;
    }

    public GeneralNameChoice[] getElements() {
        // The array is sized to first. With options set it comes back all null; otherwise each
        // element is cast to GeneralNameChoice, so an element of another type throws
        // ClassCastException.
        GeneralNameChoice[] elements = new GeneralNameChoice[first.size()];
        String[] options = AsnOptions.getOptions();
        for ( int i = 0; i < elements.length; i++ ) {
            if (options != null) {
                return elements;
            }
            elements[i] = (GeneralNameChoice) first.elementAt( i );
        }
        return elements;
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Value#getTag()
     */
    static Tag tag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        return tag;
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Value#encode(java.io.OutputStream)
     */
    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Value#encode(org.mozilla.jss.asn1.Tag, java.io.OutputStream)
     */
    @Override
    public void encode(Tag implicitTag, OutputStream ostream)
        throws IOException {
        sequence.encode(implicitTag, ostream);
    }

    private static AsnHelper helper = new AsnHelper();

    public static AsnHelper getHelper() {
        return helper;
    }

}
