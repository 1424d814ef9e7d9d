/*
 * Pairs a name value with an algorithm identifier and copies both into an ad container in that
 * order, so both encode methods write that container, under the tag from ad.e unless an implicit
 * tag is passed. The same two fields feed the HTML method, which draws a two-row table whose
 * labels come from the static array f. The static initializer builds f, sets the default tag d and
 * creates the shared p instance returned by c(), so all three exist before any instance or static
 * call uses them.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;

public class o
    implements org.mozilla.jss.asn1.j {

	private static final String[] f;
    private org.mozilla.jss.d.c.l a;
    private ay b;

    private ad c;

    static ai d;

   public o(org.mozilla.jss.d.c.l name, ay algorithm) {
		try{
			// Both arguments are required, because each is stored and also added to the container;
			// a null gives an IllegalArgumentException with no message.
			if(name == null || algorithm == null){
				IllegalArgumentException illegalargumentexception = new IllegalArgumentException();
				throw illegalargumentexception;
			}
			c = new ad();
			this.a = name;
			// The add order, name first and algorithm second, fixes the element order of the
			// encoded output.
			c.a(name);
			this.b = algorithm;
			c.a(algorithm);
		}
		catch(IllegalArgumentException ex){
			// b returns its argument unchanged, so the caller receives the very exception thrown
			// above.
			throw b(ex);
		}
        
    }

    public org.mozilla.jss.d.c.l a_4() {
        return a;
    }

    public ay b() {
        return b;
    }

    @Override
    public ai a_3() {
        return d;
    }

    @Override
    public void a(OutputStream ostream)
        throws IOException
    {
        // Delegates to the tagged form with the default tag d, so both paths share one encoder.
        a(d, ostream);
    }

    @Override
    public void a(ai implicitTag, OutputStream ostream)
        throws IOException
    {
        c.a(implicitTag, ostream);
    }

    public static p c() {
        return e;
    }
    private static p e;

	public void a(HTMLBuilder htmlbuilder)
        throws InvalidBERException
    {
        // Each row pairs a label from f with a field value: f[0] with the name text from a.d(),
        // and f[1] with the algorithm's toString().
        htmlbuilder.openTABLE(new HTMLTableAttributes(0));
        htmlbuilder.openTR();
        htmlbuilder.addTD(f[0]);
        htmlbuilder.addTD(a.d());
        htmlbuilder.closeTR();
        htmlbuilder.openTR();
        htmlbuilder.addTD(f[1]);
        htmlbuilder.addTD(b.toString());
        htmlbuilder.closeTR();
        htmlbuilder.closeTABLE();
    }

    private static IllegalArgumentException b(IllegalArgumentException illegalargumentexception) {
        return illegalargumentexception;
    }
 
        static {
            // The labels are packed one after another: the first holds 8 characters,
            // each later one is preceded by a character giving its length.
            String packed = "";
            String[] labels = new String[2];
            int count = 0;
            int packedLength = packed.length();
            // The first entry has a fixed length of 8; every later length is read from the packed
            // text itself.
            int entryLength = 8;
            // Starting at -1 lets the increment at the top of the loop land on 0 for the first
            // entry and, later, step past each length character.
            int position = -1;
            while (true)
            {
                position++;
                // For example, the first pass copies characters 0 to 7; position then becomes 8,
                // and if text remains, the character at 8 gives the next length and the next copy
                // starts at 9.
                char[] chars = packed.substring(position, position + entryLength).toCharArray();
                int index = 0;
                do
                {
                    int mask;
                    // The mask cycles through seven values by index modulo 7, so characters 0 and
                    // 7 get the same mask.
                    switch(index % 7)
                    {
                    case 0:
                        mask = 3;
                        break;

                    case 1:
                        mask = 122;
                        break;

                    case 2:
                        mask = 85;
                        break;

                    case 3:
                        mask = 68;
                        break;

                    case 4:
                        mask = 73;
                        break;

                    case 5:
                        mask = 37;
                        break;

                    default:
                        mask = 51;
                        break;
                    }
                    // Each character is XORed with 93 ^ mask; for index 0 that is 93 ^ 3 = 94.
                    chars[index] ^= 93 ^ mask;
                    index++;
                } while(index < chars.length);
                labels[count++] = new String(chars).intern();
                position += entryLength;
                // Stopping once position reaches the end keeps the charAt below from reading past
                // the text.
                if(position >= packedLength)
                {
                    break;
                }
                entryLength = packed.charAt(position);
            }
            f = labels;
            // d takes the tag constant ad.e, which a_3() reports and the one-argument encode uses.
            d = ad.e;
            e = new p();
        }
}
