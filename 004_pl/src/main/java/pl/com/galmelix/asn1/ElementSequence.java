/*
 * Wraps a SEQUENCE of AVA elements so it can be built, read, trimmed and encoded as one ASN.1
 * value. The public constructor starts it with one element. The package-private one adopts an
 * existing SEQUENCE as is, so changes through either object show in the other. Encoding and the
 * tag go straight to the inner SEQUENCE, and one static helper is shared by all instances.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.pkix.primitive.AVA;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Value;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.pkix.primitive.TooFewElementsException;

/**
 * ElementSequence is a simple wrapper for SEQUENCE containing one or
 * more elements.
 */
public class ElementSequence implements ASN1Value {

    /**
     * Every element is cast to AVA when read, so any other type placed here through the package
     * constructor fails in getElement or toString with a ClassCastException.
     */
    private SEQUENCE elements;

    public ElementSequence(AVA element) {
        elements = new SEQUENCE();
        elements.addElement( element );
    }

    ElementSequence(SEQUENCE elements) {
        this.elements = elements;
    }

    public void addElement(AVA element) {
        elements.addElement( element );
    }

    public AVA getElement(int index) {
        return (AVA) elements.elementAt( index );
    }

    public void removeElement(int index) throws TooFewElementsException {
        String[] options = AsnOptions.getOptions();
        // With no options set, this refuses to drop the last element: with size 1, removing index
        // 0 throws TooFewElementsException before anything changes.
        if (options == null && elements.size() <= 1) throw new TooFewElementsException();
        elements.removeElementAt( index );
    }

    public int size() {
        return elements.size();
    }

    @Override
    public Tag getTag() { return TAG; }

    public static final Tag TAG = SEQUENCE.TAG;

    @Override
    public void encode(OutputStream ostream) throws IOException {
        elements.encode( ostream );
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream)
        throws IOException {
        elements.encode( implicitTag, ostream );
    }

    private static final ElementSequenceHelper helper = new ElementSequenceHelper();

    public static ElementSequenceHelper getHelper() {
        return helper;
    }

    @Override
    public String toString() {
        // Joins the elements' texts with single spaces, so three AVAs give "a b c" and an empty
        // sequence gives an empty string. When options are set, only the first element is written.
        String[] options = AsnOptions.getOptions();
        StringBuffer info = new StringBuffer();
        for ( int i = 0; i < elements.size(); i++ ) {
            info.append( ( (AVA) elements.elementAt( i ) ).toString() );
            if (options != null) {
                break;
            }
            if (i < elements.size() - 1) {
                info.append( " " );
            }
        }
        return info.toString();
    }

}
