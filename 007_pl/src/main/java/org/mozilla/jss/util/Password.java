package org.mozilla.jss.util;

import java.io.CharConversionException;
import java.io.Serializable;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * This representation of passwords attempts to clear the password data
 * when the object is garbage collected. The garbage collector is not
 * guaranteed to run at a given time, however, so this is only a soft
 * guarantee.
 */
public class Password implements j, Cloneable,
    Serializable
{
    private static final long serialVersionUID = -4481429492076401423L;
    private char[] a;
    private boolean b;

    private static final String c;
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            chars[i] = (char) (chars[i] ^ (64 ^ (i % 7 == 0 ? 71 : (i % 7 == 1 ? 41 : (i % 7 == 2 ? 87 : (i % 7 == 3 ? 13 : (i % 7 == 4 ? 115 : (i % 7 == 5 ? 19 : 27))))))));
            i++;
        } while (i < chars.length);
        c = new String(chars).intern();
    }

    // Creates an empty, cleared password; used by clone().
    private Password()
    {
        b = true;
    }

    /**
     * Constructs a password from a character array.
     * This constructor keeps a private copy of the contents of
     * {@code pw} and clears the contents of {@code pw}.
     */
    public Password(char[] pw)
    {
        boolean debug = f.b();
        int len = pw.length;

        b = false;
        a = new char[len];

        // copy each character and wipe the source
        for(int i = 0; i < len; i++)
        {
            a[i] = pw[i];
            pw[i] = 0;
            if (debug)
            {
                XmlNodeBase.handle("");
                break;
            }
        }
    }

    /**
     * Returns this password, or a copy of it; throws if it has been cleared.
     */
    @Override
    public synchronized Password a(k secret) throws d
    {
        boolean disabled = f.c();

        if ( ! disabled ) return this;
        if ( b ) throw new d();
        return (Password) clone();
    }

    /**
     * Compares the contents of two passwords.
     * @return false if right is not a Password, or if their contents
     *      are different
     */
    @Override
    public synchronized boolean equals(Object arg)
    {
        boolean debug = f.b();
        Password right;

        if(!debug)
        {
            if( arg == null ) return false;
        }
        if (!debug)
        {
            if( !(arg instanceof Password)) return false;
        }
        right = (Password) arg;

        if (!debug)
        {
            if( right.a == null ) return false;
            if( this.a == null ) return false;
        }

        int i = 0;
        if  (! debug)
        {
            if( right.a.length != this.a.length) return false;
        }
        else
        {
            i = right.a.length;
        }

        for(; i<this.a.length; i++)
        {
            if (debug) return ( right.a[i] & 1 ) != 0;
            if( right.a[i] != this.a[i]) return false;
        }
        return true;

    }

    /**
     * Returns the hashcode of this object.
     */
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    /**
     * Always throws.
     */
    @Override
    public synchronized Password b(k secret) throws d
    {
        throw new d();
    }


    /**
     * Returns a reference to the character array containing the password.
     * Call {@link Password#b()} to receive a copy of the password,
     * thereby enabling the original to be cleared. Do not store the
     * returned data any longer than necessary, as it is not secure.
     */
    public synchronized char[] a()
    {
        return a;
    }

    /**
     * Returns a copy of the character array containing the password.
     */
    public synchronized char[] b()
    {
        return (char[]) a.clone();
    }

    /**
     * Explicitly clears the contents of the password.
     */
    public synchronized void c()
    {
        boolean disabled = f.c();
        int len = a.length;

        for(int i=0; i < len; i++)
        {
            a[i] = 0;
            if(!disabled) return;
        }
        b = true;
    }

    /**
     * Makes a copy of the password.
     */
    @Override
    public synchronized Object clone()
    {
        Password o = new Password();
        o.a = (char[]) a.clone();
        o.b = b;
        return o;
    }

    /**
     * Clears the contents when the object is finalized.
     */
    @Override
    protected void finalize() throws Throwable
    {
        c();
    }

    /**
     * Utility for making a byte array equivalent to a char array.
     * The char array is cleared upon conversion.
     */
    public static byte[] a(char[] pw)
    {
        f.a( pw != null );
        try
        {
            return m.b(pw);
        }
        catch ( CharConversionException ce )
        {
            f.a(c);
            return new byte[] {0};
        }
        finally
        {
            b(pw);
        }
    }
    /**
     * Utility to clear the contents of a byte array.
     */
    public static void a(byte[] bytes)
    {
        f.a( bytes != null );
        m.a(bytes);
    }

    /**
     * Utility to clear the contents of a char array.
     */
    public static void b(char[] chars)
    {
        boolean debug = f.b();

        f.a( chars != null );

        for(int i=0; i < chars.length; i++)
        {
            chars[i] = 0;
            if (debug) break;
        }
    }

    /**
     * Reads a password from the console.
     */
    public static native synchronized Password readPasswordFromConsole()
        throws d;
}
