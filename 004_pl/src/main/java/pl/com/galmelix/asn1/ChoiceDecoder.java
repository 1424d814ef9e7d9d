package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

public class ChoiceDecoder implements org.mozilla.jss.asn1.h {

    private org.mozilla.jss.asn1.q decoder =
        new org.mozilla.jss.asn1.q();

    public ChoiceDecoder() {
        decoder.a( org.mozilla.jss.asn1.w.a_3() );
        decoder.a( org.mozilla.jss.asn1.ax.d() );
    }

    @Override
    public boolean tagMatch(org.mozilla.jss.asn1.ah tag ) {
        return decoder.tagMatch(tag);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(org.mozilla.jss.asn1.ah tag, InputStream is) throws org.mozilla.jss.asn1.InvalidBERException,
        IOException {
        return decode( is );
    }

    @Override
    public org.mozilla.jss.asn1.i decode(InputStream is)
        throws IOException,org.mozilla.jss.asn1.InvalidBERException {
        String[] options = AsnOptions.getOptions();
        org.mozilla.jss.asn1.p asn1 =
            (org.mozilla.jss.asn1.p) decoder.decode(is);
        org.mozilla.jss.asn1.ah tag = asn1.getTag();
        boolean matches = tag.equals( org.mozilla.jss.asn1.w.d );
        if (options == null) {
            if (matches) {
                return new TaggedValue( org.mozilla.jss.asn1.w.d, asn1.a() );
            }
            matches = tag.equals( org.mozilla.jss.asn1.ah.a( 0L ) );
        }
        if (matches) {
            return new TaggedValue( org.mozilla.jss.asn1.ax.b, asn1.a() );
        }
        return null;
    }

}
