package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PairSequence holds an ASN.1 SEQUENCE built from two elements,
 * both of which must be given.
 */
public class PairSequence implements org.mozilla.jss.asn1.i {

    private org.mozilla.jss.asn1.ac first;

    private org.mozilla.jss.asn1.ax second;

    private org.mozilla.jss.asn1.ac sequence;

    public PairSequence(org.mozilla.jss.asn1.ac first, org.mozilla.jss.asn1.ax second) {
        if (first == null || second == null) {
            throw new IllegalArgumentException();
        }
        sequence = new org.mozilla.jss.asn1.ac();
        this.first = first;
        sequence.a( first );
        this.second = second;
        sequence.a( second );
    }

    public org.mozilla.jss.asn1.ac getFirst() {
        return first;
    }

    public org.mozilla.jss.asn1.ax getSecond() {
        return second;
    }

    public GeneralNameChoice[] getElements() {
        GeneralNameChoice[] elements = new GeneralNameChoice[first.a()];
        String[] options = AsnOptions.getOptions();
        for ( int i = 0; i < elements.length; i++ ) {
            if (options != null) {
                return elements;
            }
            elements[i] = (GeneralNameChoice) first.a( i );
        }
        return elements;
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.i#getTag()
     */
    static org.mozilla.jss.asn1.ah tag = org.mozilla.jss.asn1.ac.e;

    @Override
    public org.mozilla.jss.asn1.ah getTag() {
        return tag;
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.i#encode(java.io.OutputStream)
     */
    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.i#encode(org.mozilla.jss.asn1.ah, java.io.OutputStream)
     */
    @Override
    public void encode(org.mozilla.jss.asn1.ah implicitTag, OutputStream ostream)
        throws IOException {
        sequence.encode(implicitTag, ostream);
    }

    private static AsnHelper helper = new AsnHelper();

    public static AsnHelper getHelper() {
        return helper;
    }

}
