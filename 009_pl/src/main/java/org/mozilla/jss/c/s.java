/*
 * Holds seven encodable components and copies them into one ad container h in a fixed order:
 * owner, issuer, subject, serial, then the two optional values when present, then extensions. Both
 * encode methods write h, so the output follows that order and leaves out any null optional value.
 * The tag i is ad.e; h() exposes it to t, which matches and decodes against it. The static
 * initializer sets i along with the exception message j used by the constructor.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.AbstractXmlNode;

public class s implements org.mozilla.jss.asn1.j {

    private ay a;
    private ac b;
    private ac c;
    private i d_2;
    private ac e;
    private ac f;
    private ac g;

    private ad h;

    private static final ai i;

    public s(ay owner, ac issuer,
                    ac subject, i serial,
                    ac notBefore, ac notAfter,
                    ac extensions) {
        // flags is read before validation; a null result leads to the marker call at the end of
        // the try block.
        AbstractXmlNode[] flags = d.b();
		try{
			// notBefore and notAfter are left out of the check because they may be null; every
			// other component is required.
			if(owner == null || issuer== null || subject == null || serial == null || extensions== null){
				IllegalArgumentException illegalargumentexception = new IllegalArgumentException(j);
				throw illegalargumentexception;
			}	
			this.a = owner;
			this.b = issuer;
			this.c = subject;
			this.d_2 = serial;
			this.e = notBefore;
			this.f = notAfter;
			this.g = extensions;

			// The add order must match the element order of the template in t, which reads the
			// decoded elements back by position.
			h = new ad();
			h.a(owner);
			h.a(issuer);
			h.a(subject);
			h.a(serial);
			if( notBefore != null)
				h.a(notBefore);
			if( notAfter != null )
				h.a(notAfter);
			h.a(extensions);
			// records an empty marker when no node state is present
			if( flags == null )
				AbstractXmlNode.mark("");
		}
		catch(IllegalArgumentException ex){
			// b returns its argument unchanged, so the caller receives the very exception thrown
			// above.
			throw b(ex);
		}
        
    }

    public ay a_4() {
        return a;
    }

    public ac b() {
        return b;
    }

    public ac c() {
        return c;
    }

    public i d() {
        return d_2;
    }

    public ac e() {
        return e;
    }

    public ac f() {
        return f;
    }

    public ac g() {
        return g;
    }

    @Override
    public ai a_3() {
        return i;
    }

    @Override
    public void a(OutputStream ostream)
        throws IOException
    {
        h.a(ostream);
    }

    @Override
    public void a(ai implicitTag, OutputStream ostream)
        throws IOException
    {
        h.a(implicitTag, ostream);
    }

    /**
     * Package-level access to the tag, which t uses both to accept a tag and to decode with it.
     */
    static ai h() {
        return i;
    }

	private static IllegalArgumentException b(IllegalArgumentException illegalargumentexception) {
		return illegalargumentexception;
	}
 
	private static final String j;

	static {
            // Decodes the packed exception message
            char[] chars = "".toCharArray();
            // Each character is XORed with 101 ^ mask, with the mask cycling through seven values
            // by index modulo 7; at index 0 that is 101 ^ 106 = 15.
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 106;
                    break;

                case 1:
                    mask = 92;
                    break;

                case 2:
                    mask = 59;
                    break;

                case 3:
                    mask = 121;
                    break;

                case 4:
                    mask = 92;
                    break;

                case 5:
                    mask = 35;
                    break;

                default:
                    mask = 97;
                    break;
                }
                chars[index] ^= 101 ^ mask;
                index++;
            } while(index < chars.length);
            j = new String(chars).intern();
            // i is static final, so it must be assigned here, once, when the class loads.
            i = ad.e;
	}
}
