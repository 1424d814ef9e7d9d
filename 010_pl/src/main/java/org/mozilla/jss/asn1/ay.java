/*
 * Represents an arbitrary-precision integer that is both a BigInteger and a j, so it can write
 * itself as a g built from a tag, the form c and the content length, followed by its
 * two's-complement content bytes. a(OutputStream) encodes under the fixed tag b, and a(ai,
 * OutputStream) accepts any tag. b() and the writer share the bytes cached by a_4(), so the
 * conversion happens at most once per instance. main encodes sample values with c(), checks the
 * bytes against expected encodings, then feeds them back through P's a(InputStream) and compares
 * intValue.
 */
package org.mozilla.jss.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Random;

public class ay extends java.math.BigInteger implements j
{

    private static final long serialVersionUID = -693642858355960098L;

    /* ----------------------------- MEMBERS ------------------------------- */

    private byte a[] = null;

    /**
     * Three messages printed by main: index 0 on success, 1 when a decoded value differs, 2 when
     * an encoding differs.
     */
    private static final String g[];

    // Restores the message strings from their packed form
    static {
        String strings[] = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        int pos = -1;
        // The first chunk's length is the initial chunkLength; after each chunk the char at pos
        // holds the next chunk's length, and the pos++ at the loop top steps past it.
        while (true) {
            pos++;
            char chars[] = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 4;
                        break;
                    case 4:
                        key = 60;
                        break;
                    case 5:
                        key = 76;
                        break;
                    default:
                        key = 103;
                        break;
                }
                // Each char is XORed with 85 combined with one of seven keys chosen by its index
                // modulo 7, so the key pattern repeats every seven chars.
                chars[k] = (char) (chars[k] ^ (85 ^ key));
                k++;
            } while (k < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        g = strings;
    }

    /* --------------------------- CONSTANTS ------------------------------- */

    public static final ai b =
        new ai( aj.c, 2L );

    /**
     * Form passed into every g built by a(ai); the tag b is number 2 in class aj.c, matching the
     * leading 2 in main's expected encodings.
     */
    public static final M c = M.b;

     /* ----------------------------- CONSTRUCTORS ---------------------------- */

    /**
     *  Constructors duplicate those in BigInteger.
     */
    public ay(String val) throws NumberFormatException
    {
        super(val);
    }

    public ay(String val, int radix) throws NumberFormatException
    {
        super(val, radix);
    }

    public ay(byte val[]) throws NumberFormatException
    {
        super(val);
    }

    public ay(int signum, byte magnitude[])
        throws NumberFormatException
    {
        super(signum, magnitude);
    }

    public ay(int numbits, Random rnd) throws NumberFormatException
    {
        super(numbits, rnd);
    }
    public ay(int bitLength, int certainty, Random rnd)
    {
        super(bitLength, certainty, rnd);
    }

    /**
     * Goes through the byte form because BigInteger has no public long constructor; 43568 (0xAA30)
     * becomes {0x00, 0xAA, 0x30}, where the leading zero keeps the sign positive.
     */
    public ay(long value)
    {
        super( BigInteger.valueOf(value).toByteArray() );
    }

    public ay(BigInteger val)
    {
        // Copies the value through its byte form, so any BigInteger yields a new ay with its own
        // empty cache.
        super(val.toByteArray());
    }

    /* --------------------------- ENCODING/DECODING ----------------------- */

    @Override
    public ai a_3()
    {
        return b;
    }

    @Override
    public void a(OutputStream ostream) throws IOException
    {
        a(a_3(),ostream);
    }

    /**
     * Writes the header for the given tag followed by the content bytes.
     */
    @Override
    public void a(ai tag, OutputStream ostream) throws IOException
    {
        // The length comes from b(), which fills the cache, so the write that follows reuses the
        // same array.
        g header = a(tag);
        header.a(ostream);
        ostream.write(a_4());
    }

    //
    // Returns the content bytes, computing them once
    //
    private byte[] a_4()
    {
        if( a == null ) {
            // toByteArray gives the minimal big-endian two's-complement form, at least one byte: 0
            // gives {0}, 127 gives {127}, 128 gives {0, 128} and -128 gives {128}.
            a = toByteArray();
        }
        return a;
    }

    public long b()
    {
        // Counts content bytes only, not the header; for 255 this is 2 because a leading zero byte
        // is needed.
        return a_4().length;
    }

    public byte[] c() throws IOException
    {
        // Collects the encoding under the default tag; for the value 1 main expects the three
        // bytes 2, 1, 1.
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        a(ostream);
        return ostream.toByteArray();
    }

    public static h d()
    {
        return d;
    }

       
    /**
     * One P instance shared by every caller of d().
     */
    private static final P d= new P();

    ////////////////////////////////////
    // Utility functions
    ////////////////////////////////////

    //
    // Builds the header for the given tag
    //
    private g a(ai tag)
    {
        long length = b();
        return new g(tag,c,length);
    }
    

    public static void main(String[] args)
    {
        // Values straddle the one-, two- and three-byte content sizes in both signs, such as -128
        // (one byte) and -129 (two bytes).
        int vals[] = { 0, 1, -1, 127, 128, 255, 256, -128, -129, 43568, -43568 };
        int NB = vals.length;
        int results[][] = {
            {2, 1, 0},
            {2, 1, 1},
            {2, 1, 255},
            {2, 1, 127},
            {},
            {},
            {},
            {2, 1, 128},
            {},
            {},
            {}
            };
        try {
            for( int i=0; i < NB; i++ ) {
                ay integer = new ay(vals[i]);
                byte bytes[] = integer.c();
                // Ends the run with status -1 at the first value whose bytes differ from its row
                // in results.
                if ( ! a(bytes,results[i]) ) {
                    System.err.println(g[2]+vals[i]);
                    System.exit(-1);
                }
                ByteArrayInputStream istream = new ByteArrayInputStream(bytes);
                // Decodes the bytes just produced and requires the same int back, so each value
                // must survive a round trip.
                ay ainteger = (ay)new P().a(
                    istream);
                if ( ainteger.intValue() != vals[i] ) {
                    System.err.println(g[1]+vals[i]);
                    System.exit(-1);
                }
            }
            System.out.println(g[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks to see if a byte array encoding matches an int array
     * @param bytes one byte per array location
     * @param ints one byte per array location
     */
    private static boolean a(byte bytes[], int ints[])
    {
        if( bytes==null || ints==null ) return false;
        if( bytes.length != ints.length ) return false;
        for( int i=0; i<bytes.length; i++) {
            // Each expected int is narrowed to a byte first, so 255 and 128 match the signed bytes
            // -1 and -128.
            if( bytes[i] != (byte)ints[i] ) return false;
        }
        return true;
    }
}
