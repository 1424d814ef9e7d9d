package org.mozilla.jss.asn1;

import java.io.CharConversionException;

public class C extends B
    implements h
{
     private static final String a;

    // decodes the obfuscated type name
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 122;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 117;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[index] ^= 93 ^ mask;
        } while (++index < chars.length);
        a = new String(chars).intern();
    }

 
    
    /**
     * @return The <code>Tag</code> of the universal type (the
     *      base ASN.1 type not the application-assigned type).
     */
    protected ah a() {
        return u.e;
    }

       /**
	 *
	 * @return true if and only if the tags match
	 */
	public boolean tagMatch(ah tag) {
	    return u.e.equals(tag);

	}

    /**
     * @return The decoder that turns the contents octets
     *     into characters.
     */
    protected s b() {
        return new m(null);
    }


    /**
     * Creates a value of the appropriate type.
     */
    protected t a(
        char[] chars) throws CharConversionException {
        return new u( chars );
    }

    /**
     * @return a short name for the type being templated
     */
    protected String c() {
        return a;
    }

  

}
