package org.mozilla.jss.asn1;

import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class B
    implements h
{
    /**
     * @return The <code>Tag</code> of the universal type (the
     *      base ASN.1 type not the application-assigned type).
     */
    protected abstract ah a();

    /**
     * @return The decoder that turns the contents octets
     *     into characters.
     */
    protected abstract s b();

    /**
     * Creates a value of the appropriate type.
     */
    protected abstract t a(
        char[] chars) throws CharConversionException;


    /**
     * @return a short name for the type being templated
     */
    protected abstract String c();


    /**
     *
     * @return true if and only if the tags match
     */
    public abstract boolean tagMatch(ah tag);



    public B() {}


    public i decode(InputStream istream)
        throws IOException, InvalidBERException
    {
        return decode( a(), istream );
    }

    public i decode(ah tag, InputStream istream)
        throws IOException, InvalidBERException
    {
        g tagAndLen;
        int len;
        byte contentOcts[];
        t result = null;

        try {
            tagAndLen = new g(istream);
            tagAndLen.a( tag );

            // indefinite length
            if(tagAndLen.c() == -1L) {

                // construct a big byte array from all the chunks
                // up to the end-of-contents marker
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                while(true) {

                    tagAndLen = g.a( istream );
                    if( ! tagAndLen.f() ) {
                        U octets = (U) new V().decode(istream);

                        // read the chunk into the array
                        content.write( octets.a() );
                    } else {
                        // consume the end-of-contents header
                        tagAndLen = new g(istream);
                        break;
                    }
                }

                contentOcts = content.toByteArray();

            } else {

                // read the definite length string
                long declaredLen = tagAndLen.c();
                if( declaredLen < 0 || declaredLen > Integer.MAX_VALUE ) {
                    throw new InvalidBERException("Invalid length: " + declaredLen);
                }
                len = (int) declaredLen;
                contentOcts = readContents( len, istream );
            }

            result = a( b().a( contentOcts,
                0, contentOcts.length ) );

        } catch(CharConversionException e) {
            e.printStackTrace();
            throw new InvalidBERException(e.getMessage());
        } catch( InvalidBERException e) {
            throw new InvalidBERException(e, c() );
        }

        return result;
    }

    private static byte[] readContents(int len, InputStream istream)
        throws IOException
    {
        if( len <= ASN1Util.a ) {
            byte[] contents = new byte[ len ];
            ASN1Util.readFully(contents, istream);
            return contents;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(ASN1Util.a);
        byte[] buff = new byte[ ASN1Util.a ];
        int remaining = len;
        while( remaining > 0 ) {
            int n = istream.read(buff, 0, Math.min(buff.length, remaining));
            if( n == -1 ) {
                throw new EOFException();
            }
            out.write(buff, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

}
