/*
 * Holds four required values (an ay version, a org.mozilla.jss.d.c.d flag source, a c value and a
 * V value) and writes them out by appending all four, in constructor order, to one ad instance
 * that both output methods delegate to. The values are fixed at construction and exposed only
 * through getters. The tag reported by a_3 and by the package-level e() is the shared ad.d value
 * set in the static block.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

public class g implements org.mozilla.jss.asn1.j
{
    private ay a;

    private org.mozilla.jss.d.c.d b;

    private c c;

    private V d;

    /**
     * Receives the four values in the order they were appended; both a(...) output methods write
     * through it, so that order decides the written order.
     */
    private ad e;
    private static final ai f;
    private static final String g;

    public ay a_4() {
        return a;
    }

    public org.mozilla.jss.d.c.d b()
    {
        return b;
    }

    public c c()
    {
        return c;
    }

    public V d()
    {
        return d;
    }

    /**
     * A null in any argument rejects the whole object before any field is set or anything is
     * appended; the message thrown is the string g built in the static block.
     */
    public g(ay version, org.mozilla.jss.d.c.d flagSource, c tagInfo, V headerInfo)
    {
        if (version != null && flagSource != null && tagInfo != null && headerInfo != null)
        {
            this.a = version;
            this.b = flagSource;
            this.c = tagInfo;
            this.d = headerInfo;
            this.e = new ad();
            // Version, flag source, c value, then V value: changing this sequence changes the
            // order in which a(OutputStream) writes them.
            this.e.a(version);
            this.e.a(flagSource);
            this.e.a(tagInfo);
            this.e.a(headerInfo);
        }
        else
        {
            throw new IllegalArgumentException(g);
        }
    }

    @Override
    public ai a_3()
    {
        return f;
    }

    @Override
    public void a(OutputStream outputStream) throws IOException
    {
        this.e.a(outputStream);
    }

    @Override
    public void a(ai asnTag, OutputStream outputStream) throws IOException
    {
        // Passes the caller's tag through to e, so the same contents can be written under a tag
        // other than f.
        this.e.a(asnTag, outputStream);
    }

    static ai e()
    {
        return f;
    }

    static
    {
        char[] array = "".toCharArray();
        int numOfChars = array.length;
        int charIndex = 0;
        // decodes the message in place, always touching the first character
        do
        {
            // storeOffStage starts at 112 for every character and is XORed with this position's
            // key, so at index 0 the character is XORed with 112 ^ 118 = 6 and at index 1 with 112
            // ^ 81 = 33.
            int storeOffStage = 112;
            char tSingleChar = array[charIndex];
            int seedKeyNum;
            // Keys repeat every seven characters; index 6 falls to the default, which reuses the
            // key of index 0.
            switch (charIndex % 7)
            {
            case 0:
                seedKeyNum = 118;
                break;
            case 1:
                seedKeyNum = 81;
                break;
            case 2:
                seedKeyNum = 105;
                break;
            case 3:
                seedKeyNum = 112;
                break;
            case 4:
                seedKeyNum = 44;
                break;
            case 5:
                seedKeyNum = 63;
                break;
            default:
                seedKeyNum = 118;
                break;
            }
            storeOffStage ^= seedKeyNum;
            tSingleChar = (char)(tSingleChar ^ storeOffStage);
            array[charIndex] = tSingleChar;
            ++charIndex;
        }
        while (charIndex < numOfChars);
        g = new String(array).intern();
        // f is a static final with no initializer, so it must be assigned here; it is set after g.
        f = ad.d;
    }
}
