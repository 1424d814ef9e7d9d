/*
 * Pairs a header value with a body value and encodes them as a two-element ac built once in the
 * constructor. The header goes first, then the body wrapped in a J with an ah made from 0. The
 * constructor turns the body into an e, either by using the given object as is or by encoding it
 * and decoding it back with e.d(). Whether the arguments are checked, and which value becomes the
 * body, depends on whether l.b() returns non-null. Both encode methods hand off to the stored ac,
 * and getTag reports the shared d.
 */
package org.mozilla.jss.b;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.util.f;

public class m
    implements i
{
    private S a;
    private e b;
    private ac c;

    /**
     * Returns the header value.
     * @return An ASN1 value.
     */
    public S a()
    {
        return a;
    }

    /**
     * Returns the body value.
     */
    public e b() {
        return b;
    }

    /**
     * @param header A non-null ASN1 value.
     * @param contents A non-null ASN1 value.
     */
    public m(S header, i contents)
    {
        // The arguments are checked and the header stored only when the flag is set
        String flag = l.b();
        i value = header;
        if( flag != null ) {
            if( header == null ) {
                throw new IllegalArgumentException(f_2[0]);
            }

            if( contents == null ) {
                throw new IllegalArgumentException(f_2[0]);
            }

            // Store header
            this.a = header;
            value = contents;
        }

        // Store body, re-decoding anything that is not already of type e
        if( flag == null || ! (value instanceof e) ) {
            // A round trip through BER turns any i into an e; if decoding fails, f.a is called
            // with the second message and b is not assigned on that path.
            byte[] data = ASN1Util.encode(value);

            try {
                this.b = (e)ASN1Util.decode(
                        e.d(), data);
            } catch(InvalidBERException ex) {
                //logic error. This should never happen
                f.a(f_2[1]);
            }
        } else {
            this.b = (e) contents;
        }

        // The header is added before the body, so it is written first.
        this.c = new ac();
        this.c.a(header);
        this.c.a(new J(new ah(0L), 
                    this.b));
    }

    @Override
    public ah getTag() {
        return d;
    }

    @Override
    public void encode(OutputStream os)
        throws IOException 
    {
        c.encode(os);
    }

    @Override
    public void encode(ah implicitTag, OutputStream os)
        throws IOException 
    {
        c.encode(implicitTag,os);
    }

    static public n c() {
        return e_2;
    }

    static ah d() {
        return d;
    }

    private static final ah d;

    private static final n e_2;
    private static final String[] f_2;

    static {
        // Decodes the message strings
        String[] strings = new String[2];
        // The data is read in chunks: the first length is fixed, and each later length is the
        // character that follows the previous chunk. Each chunk is XORed position by position with
        // a cycle of seven values and stored in strings in order.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u001b';
        int offset = -1;
        while( true ) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch( pos % 7 ) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 111;
                        break;
                    case 4:
                        key = 38;
                        break;
                    case 5:
                        key = 90;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (111 ^ key));
                pos++;
            } while( pos < chars.length );
            strings[count++] = new String(chars).intern();
            if( (offset += chunkLength) < dataLength ) {
                chunkLength = data.charAt(offset);
                continue;
            }
            break;
        }
        f_2 = strings;
        // d and e_2 are set once here, so every m shares the tag returned by getTag and d(), and
        // the n returned by c().
        d = ac.e;
        e_2 = new n();
    }
}
