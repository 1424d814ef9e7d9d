package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class TaggedWrapper
    implements Wrapper
{
    private T value = null;

    public TaggedWrapper( T value )
    {
        this.value = value;
    }

    public af a_3()
    {
        return af.a( 2L );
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

    public T getValue()
    {
        return value;
    }

    public static TaggedWrapperDecoder decoder()
    {
        return decoder;
    }

    static af tag()
    {
        return TaggedWrapper.tag;
    }

    private static final af tag = aa.d;
    private static final TaggedWrapperDecoder decoder =
        new TaggedWrapperDecoder();
}
