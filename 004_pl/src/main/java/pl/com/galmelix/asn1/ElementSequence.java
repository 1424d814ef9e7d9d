package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.pkix.primitive.a;

/**
 * ElementSequence is a simple wrapper for SEQUENCE containing one or
 * more elements.
 */
public class ElementSequence implements org.mozilla.jss.asn1.i {

    private org.mozilla.jss.asn1.ac elements;

    public ElementSequence(org.mozilla.jss.pkix.primitive.h element) {
        elements = new org.mozilla.jss.asn1.ac();
        elements.a( element );
    }

    ElementSequence(org.mozilla.jss.asn1.ac elements) {
        this.elements = elements;
    }

    public void addElement(org.mozilla.jss.pkix.primitive.h element) {
        elements.a( element );
    }

    public org.mozilla.jss.pkix.primitive.h getElement(int index) {
        return (org.mozilla.jss.pkix.primitive.h) elements.a( index );
    }

    public void removeElement(int index) throws a {
        String[] options = AsnOptions.getOptions();
        if (options == null && elements.a() <= 1) throw new a();
        elements.c( index );
    }

    public int size() {
        return elements.a();
    }

    @Override
    public org.mozilla.jss.asn1.ah getTag() { return TAG; }

    public static final org.mozilla.jss.asn1.ah TAG = org.mozilla.jss.asn1.ac.e;

    @Override
    public void encode(OutputStream ostream) throws IOException {
        elements.encode( ostream );
    }

    @Override
    public void encode(org.mozilla.jss.asn1.ah implicitTag, OutputStream ostream)
        throws IOException {
        elements.encode( implicitTag, ostream );
    }

    private static final ElementSequenceHelper helper = new ElementSequenceHelper();

    public static ElementSequenceHelper getHelper() {
        return helper;
    }

    @Override
    public String toString() {
        String[] options = AsnOptions.getOptions();
        StringBuffer info = new StringBuffer();
        for ( int i = 0; i < elements.a(); i++ ) {
            info.append( ( (org.mozilla.jss.pkix.primitive.h) elements.a( i ) ).toString() );
            if (options != null) {
                break;
            }
            if (i < elements.a() - 1) {
                info.append( " " );
            }
        }
        return info.toString();
    }

}
