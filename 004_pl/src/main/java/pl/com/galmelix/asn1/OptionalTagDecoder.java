package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * OptionalTagDecoder decodes OptionalTagged values.
 */
public class OptionalTagDecoder implements org.mozilla.jss.asn1.h {

    private org.mozilla.jss.asn1.Z decoder = new org.mozilla.jss.asn1.Z();

    public OptionalTagDecoder() {
        decoder.a( org.mozilla.jss.asn1.ax.d() );
        decoder.b( new org.mozilla.jss.asn1.Y( org.mozilla.jss.asn1.z.a_3() ) );
        decoder.b( org.mozilla.jss.asn1.j.f() );
    }

    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.ah tag ) {
        return OptionalTagged.TAG.equals( tag );
    }

    @Override
    public org.mozilla.jss.asn1.i decode( InputStream is ) throws org.mozilla.jss.asn1.InvalidBERException,
        IOException {
        return decode( OptionalTagged.TAG , is );
    }

    @Override
    public org.mozilla.jss.asn1.i decode(org.mozilla.jss.asn1.ah tag, InputStream is ) throws org.mozilla.jss.asn1.InvalidBERException,
        IOException {
        org.mozilla.jss.asn1.ac sequence =
            (org.mozilla.jss.asn1.ac) decoder.decode( tag, is );
        String[] options = AsnOptions.getOptions();
        OptionalTagged optionalTagged;
        org.mozilla.jss.asn1.j maybeBits =
            (org.mozilla.jss.asn1.j) sequence.a( 2 );
        if (maybeBits == null && options == null) {
        	optionalTagged =
                new OptionalTagged(
                         ((org.mozilla.jss.asn1.ax) sequence.a( 0 ) ).intValue());
        } else {
        	optionalTagged =
                new OptionalTagged(
                         ((org.mozilla.jss.asn1.ax) sequence.a( 0 ) ).intValue(),
                         maybeBits );
        }
        if (sequence.a( 1 ) != null) {
        	optionalTagged.setElements(
                (org.mozilla.jss.asn1.ac) sequence.a( 1 ) );
        }
        return optionalTagged;
    }

}
