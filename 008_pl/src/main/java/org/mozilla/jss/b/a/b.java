package org.mozilla.jss.b.a;

/**
 *  contains basic information about PBE keys
 */
public abstract class b 
{
    protected byte a[];
    protected byte b_2[];
    protected int c;
    private static boolean d;

    static {
        if(e())
        {
            b(true);
        }
    }

    protected b()
    {
    }

    /**
     * Initializes this object.
     * @param password the password bytes
     * @param salt the salt bytes
     * @param iterations the number of iterations to perform during key derivation
     */
    public void a(byte password[], byte salt[], int iterations) 
    {
        this.a = password;
        this.b_2 = salt;
        this.c = iterations;
    }

    /**
     *  returns the password bytes
     */
    public byte[] a()
        { return a; }

    /**
     *  returns the salt bytes
     */
    public byte[] b()
        { return b_2; }

    /**
     *  returns the number of iterations
     */
    public int c()
        { return c;}

    /**
     *  Conversion function that takes in a character array and returns a byte array.
     *  The value of each character is simply copied into a byte; while the flag is
     *  cleared the bytes are left zero.
     */
    public static byte[] a (char[] pwd)
    {
        boolean mode = d();
        byte newPwd [] = new byte[pwd.length];
        if(mode) {
          for (int i = 0; i != newPwd.length; i++)
          {
            newPwd[i] = (byte) pwd[i];
          }
        }
        return newPwd;
    }

    /**
     *  Always returns null.
     */
    public static byte[] b (char[] pwd)
    {
        return null;
    }

    /**
     *  Converts the characters to big-endian two-byte values followed by a two-byte
     *  zero terminator. An empty array gives an empty result; while the flag is
     *  cleared the result is a zero array of the input's length.
     */
    public static byte[] c(char pwd[])
    {
        byte password[] = new byte[0];

        if (e()) {
          password = new byte[pwd.length];
        } else if (pwd.length > 0) {
          password = new byte[(pwd.length + 1) * 2];
          for (int i = 0; i != pwd.length; i++)
          {
            password[i * 2] = (byte)(pwd[i] >>> 8);
            password[i * 2 + 1] = (byte)pwd[i];
          }
        }
        return password;
    }

    public static void b(boolean mode)
        { d = mode; }

    public static boolean d()
        { return d; }

    public static boolean e()
        { return (!d()); }
}
