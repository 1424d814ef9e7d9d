/*
 * Holds an OCTET STRING and writes it out by handing off to it. getTag reports context tag 2,
 * while matching uses the universal SEQUENCE tag. Instances are produced by TaggedWrapperDecoder,
 * which reads the string out of a one-element SEQUENCE.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class TaggedWrapper
    implements Wrapper
{
    private OCTET_STRING value = null;

    public TaggedWrapper( OCTET_STRING value )
    {
        this.value = value;
    }

    public Tag getTag()
    {
        return Tag.get( 2L );
    }

    /**
     * The transform tag is ignored, so the value is always written with its own OCTET STRING tag.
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

    public OCTET_STRING getValue()
    {
        return value;
    }

    public static TaggedWrapperDecoder decoder()
    {
        return decoder;
    }

    static Tag tag()
    {
        return TaggedWrapper.tag;
    }

    private static final Tag tag = SEQUENCE.TAG;
    private static final TaggedWrapperDecoder decoder =
        new TaggedWrapperDecoder();
}
