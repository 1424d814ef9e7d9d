package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class ZeroTagValue
    implements Primitive
{
    private static final af tag = aa.d;
    private static final ZeroTagValueDecoder decoder = new ZeroTagValueDecoder();

    public af a_3()
    {
        return af.a( 0L );
    }

    public void a( af transform, OutputStream ostream )
        throws IOException
    {
        P.a_4().a( a_3(), ostream );
    }

    public void a( OutputStream ostream )
        throws IOException
    {
        a( a_3(), ostream );
    }

    public static ZeroTagValueDecoder decoder()
    {
        return decoder;
    }

    static af tag()
    {
        return ZeroTagValue.tag;
    }
}
