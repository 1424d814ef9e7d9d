/*
 * Represents an empty value that is written as an ASN.1 NULL under context tag 2, with a shared
 * NullValueDecoder that matches on the SEQUENCE tag.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class NullValue
    implements Primitive
{
    private static final Tag tag = SEQUENCE.TAG;
    private static final NullValueDecoder decoder = new NullValueDecoder();

    public Tag getTag()
    {
        return Tag.get( 2L );
    }

    public void encode( Tag transform, OutputStream ostream )
        throws IOException
    {
        // The transform argument is not used, so the NULL content is always tagged with getTag(),
        // which is tag 2.
        NULL.getInstance().encode( getTag(), ostream );
    }

    public void encode( OutputStream ostream )
        throws IOException
    {
        encode( getTag(), ostream );
    }

    public static NullValueDecoder decoder()
    {
        return decoder;
    }

    static Tag tag()
    {
        return NullValue.tag;
    }
}
