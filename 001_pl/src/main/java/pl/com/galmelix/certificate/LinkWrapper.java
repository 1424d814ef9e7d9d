/*
 * Holds a JSS Name and writes it out by handing off to the Name's own encoding. getTag reports
 * context tag 1, while the static tag used for matching is the universal SEQUENCE tag.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class LinkWrapper
    implements Wrapper
{
    private org.mozilla.jss.pkix.primitive.Name value = null;

    public LinkWrapper( org.mozilla.jss.pkix.primitive.Name value )
    {
        this.value = value;
    }

    public Tag getTag()
    {
        return Tag.get( 1L );
    }

    /**
     * The transform tag is ignored, so the Name is always written with its own tag and never under
     * an implicit replacement tag.
     */
    public void encode( Tag transform, OutputStream ostream )
        throws IOException
    {
        value.encode( ostream );
    }

    public void encode( OutputStream ostream )
        throws IOException
    {
        value.encode( ostream );
    }

    public org.mozilla.jss.pkix.primitive.Name getValue()
    {
        return value;
    }

    public static RecordDecoder decoder()
    {
        return decoder;
    }

    static Tag tag()
    {
        return LinkWrapper.tag;
    }

    private static final Tag tag = SEQUENCE.TAG;
    private static final RecordDecoder decoder = new RecordDecoder();
}
