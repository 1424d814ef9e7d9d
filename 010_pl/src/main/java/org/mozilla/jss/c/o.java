/*
 * Holds an org.mozilla.jss.d.c.l value and an ay version, writes them by appending both to one ad
 * instance, and can render them as a two-row HTML table. Both output methods end in the tagged
 * write: a(OutputStream) passes the static tag d, which the static block sets to ad.d. The static
 * block also unpacks the two label strings in f that the table uses and creates the shared p
 * instance returned by c().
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

public class o implements org.mozilla.jss.asn1.j
{

    private org.mozilla.jss.d.c.l a;

    private ay b;

    private ad c;

    /**
     * Package-private and not final, unlike the tag fields in g, k and s, so a_3 and
     * a(OutputStream) both report whatever value it holds at the time.
     */
    static ai d;

    private static p e;

    /**
     * Two table labels: index 1 heads the first row and index 0 the second.
     */
    private static final String[] f;

    /**
     * A null for either argument throws with no message; the l value is appended before the
     * version, so it is written first.
     */
    public o(org.mozilla.jss.d.c.l _algorithmInfo, ay _version)
    {
        if (_algorithmInfo == null || _version == null)
        {
            throw new IllegalArgumentException();
        }
        this.c = new ad();
        this.a = _algorithmInfo;
        this.c.a(this.a);
        this.b = _version;
        this.c.a(this.b);
    }

    public org.mozilla.jss.d.c.l a_4()
    {
        return a;
    }

    public ay b()
    {
        return b;
    }

    @Override
    public ai a_3()
    {
        return d;
    }

    @Override
    public void a(OutputStream outStream) throws IOException
    {
        // Going through the tagged overload means any new value in d is used here as well.
        a(d, outStream);
    }

    @Override
    public void a(ai explicitTag, OutputStream outStream) throws IOException
    {
        this.c.a(explicitTag, outStream);
    }

    public static p c()
    {
        return o.e;
    }

    /**
     * Builds a table from HTMLTableAttributes(0) whose first row pairs label f[1] with a.d() and
     * whose second row pairs f[0] with the version's toString(); each row is closed before the
     * next opens, and the table is closed last.
     */
    public void a(HTMLBuilder htmlBuilder) throws InvalidBERException
    {
        htmlBuilder.openTABLE(new HTMLTableAttributes(0));
        htmlBuilder.openTR();

        htmlBuilder.addTD(o.f[1]);
        htmlBuilder.addTD(a.d());

        htmlBuilder.closeTR();
        htmlBuilder.openTR();

        htmlBuilder.addTD(o.f[0]);
        htmlBuilder.addTD(b.toString());

        htmlBuilder.closeTR();
        htmlBuilder.closeTABLE();
    }

    static
    {
        String[] storage = new String[2];
        int index = 0;
        String strVal = "";
        int k1 = strVal.length();
        // c is the length of the next entry: 13 (the value of '\r') for the first, and for each
        // later entry the character that follows the previous one.
        char c = '\r';
        int i = -1;
        // the packed entries are separated by their length characters
        while (true)
        {
            // i starts at -1, so the first entry begins at index 0; each later entry begins just
            // past its length character.
            i++;
            char[] e1 = strVal.substring(i, i + c).toCharArray();
            int k2 = e1.length;
            int j = 0;
            do
            {
                int k;
                switch (j % 7)
                {
                    case 0:
                        k = 7;
                        break;
                    case 1:
                        k = 108;
                        break;
                    case 2:
                        k = 103;
                        break;
                    case 3:
                        k = 94;
                        break;
                    case 4:
                        k = 49;
                        break;
                    case 5:
                        k = 23;
                        break;
                    default:
                        k = 103;
                        break;
                }
                // The mask is 115 ^ k, so index 0 is XORed with 115 ^ 7 = 116 and index 1 with 115
                // ^ 108 = 31.
                e1[j] = (char) (e1[j] ^ (115 ^ k));
                j++;
            }
            while (j < k2);
            storage[index++] = String.valueOf(e1).intern();

            // Moves i to the character after this entry; past the end the loop stops, otherwise
            // that character is read as the next length.
            i += c;
            if (i >= k1)
            {
                break;
            }
            c = strVal.charAt(i);
        }
        // storage has exactly two slots, so the packed text must hold exactly two entries.
        f = storage;
        d = ad.d;
        e = new p();
    }

}
