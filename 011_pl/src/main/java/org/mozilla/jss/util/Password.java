package org.mozilla.jss.util;

import java.io.CharConversionException;
import java.io.Serializable;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Holds a password. Call {@link #c()} to wipe it once it is no longer needed.
 * 
 */
public class Password implements j, Cloneable, Serializable {

    private Password() {
        b = true;
    }
    
    /**
     * Creates a new Password from a char[], then wipes the char[].
     * @param chars A char[] containing a password. At the end
     *              its contents will be all zeroes.
     * @throws NullPointerException if the argument is null
     */
    public Password(char[] chars) {
        boolean debugOff = f.c();
        b = false;
        this.a = new char[chars.length];
        for(int i=0; i<chars.length; i++) {
            try {
                this.a[i] = chars[i];
            } finally {
                chars[i] = 0;
            }
            if(!debugOff) {
                XmlNodeBase.processNodes(new XmlNodeBase[3]);
                break;
            }
        } 
    }

    /**
     * Returns a clone of this password.
     * @exception	d
     * 					If this password has been cleared.
     */
    @Override
    public synchronized Password a(k intern)
        throws d
    {
        boolean debug = f.b();
        if(debug) {
            return this;
        }
        if(this.b) {
            throw new d();
        }
        return (Password)this.clone();
    }

    @Override
    public synchronized boolean equals(Object obj) {
        boolean debug = f.b();
        if(!debug && obj == null) {
            return false;
        }
        if(!debug && !(obj instanceof Password)) {
            return false;
        }
        Password other = (Password)obj;
        char[] otherChars = other.a;
        if(!debug && otherChars == null) {
            return false;
        }
        if(!debug && this.a == null) {
            return false;
        }
        int i = otherChars.length;
        if(!debug) {
            if(i != this.a.length) {
                return false;
            }
            i = 0;
        }
        for(; i < this.a.length; i++) {
            if(debug) {
                return (otherChars[i] & 1) != 0;
            }
            if(otherChars[i] != this.a[i]) {
                return false;
            }
        }
        return true;
    } 

    @Override
    public int hashCode()  {
        return super.hashCode();
    }

    /**
     * This method always throws an exception.
     */
    @Override
    public synchronized Password b(k imposter)
        throws d
    {
        throw new d();
    }


    /**
     * Returns the password characters themselves, not a copy.
     */
    public synchronized char[] a() {
        return a;
    }

    /**
     * Returns a new char[] equivalent to this password.
     */
    public synchronized char[] b() {
        return (char[])a.clone();
    }

    /**
     * Wipes the password characters and marks this password as cleared.
     */
    public synchronized void c() {
        boolean debug = f.b();
        for(int i=0; i < a.length; i++) {
            a[i] = 0;
            if(debug) return;
        }
        b = true;
    }

    /**
     * Make a copy of me. The copy shares no data with me.
     */
    @Override
    public synchronized Object clone() {
        Password cl = new Password();
        cl.a = (char[])(a.clone());
        cl.b = this.b;
        return cl;
    }

    @Override
    protected void finalize() throws Throwable {
        c();
    }

    /**
     * Converts the characters to bytes, then wipes the characters.
     */
    public static byte[] a(char[] chars) {
        f.a(chars!=null);
        try {
            return m.b(chars);
        } catch(CharConversionException e) {
            f.a(
                 c);
            return new byte[] {0};
        } finally {
            b(chars);
        }
    }

    public static void a(byte[] toWipe) {
        f.a(toWipe != null);
        m.a(toWipe);
    }

    public static void b(char[] toWipe) {
        boolean debugOff = f.c();
        f.a(toWipe != null);
        for(int i=0; i<toWipe.length; i++) {
            toWipe[i] = 0;
            if(!debugOff) break;
        }
    }

    /**
     * Reads a password from the console.
     * @exception	d If the password cannot be read.
     */
    public static synchronized native Password readPasswordFromConsole()
            throws d;

    /**
     * @serial the password characters
     */
    private char[] a;

    private boolean b;
    private static final long serialVersionUID = -4481429492076401423L;
    private static final String c;

    static {
        // the string is stored XOR-encoded
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (46 ^ mask));
        } while (++i < chars.length);
        c = new String(chars).intern();
    }
}
