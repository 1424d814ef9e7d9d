package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class LinkWrapper
    implements Wrapper
{
    private org.mozilla.jss.d.c.l value = null;

    public LinkWrapper( org.mozilla.jss.d.c.l value )
    {
        this.value = value;
    }

    public af a_3()
    {
        return af.a( 1L );
    }

    public void a( af transform, OutputStream ostream )
        throws IOException
    {
        value.a( ostream );
    }

    public void a( OutputStream ostream )
        throws IOException
    {
        value.a( ostream );
    }

    public org.mozilla.jss.d.c.l getValue()
    {
        return value;
    }

    public static RecordDecoder decoder()
    {
        return decoder;
    }

    static af tag()
    {
        return LinkWrapper.tag;
    }

    private static final af tag = aa.d;
    private static final RecordDecoder decoder = new RecordDecoder();
}
