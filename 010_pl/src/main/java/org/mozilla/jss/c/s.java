/*
 * Collects an ay version, an i value and up to five ac values and writes them by appending them to
 * one ad instance, with both output methods delegating to it. The constructor first calls d.b()
 * for an XmlElement array. When that returns null it checks the required values, stores all seven
 * and appends them in order, adding the fourth and fifth only when present and the sixth last.
 * When the array is not null the fields stay unset and the null checks on the second and sixth
 * arguments are skipped. a_3 and h() both report ad.d as the tag.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.xml.XmlElement;

public class s implements org.mozilla.jss.asn1.j
{
    private ay a;

    private ac b;

    private ac c;

    private i d_2;

    private ac e;

    private ac f;

    private ac g;

    private ad h;
    
    private static final String j;
    private static final ai i; 

    public ay a_4()
    {
        return a;
    }

    public ac b()
    {
        return b;
    }

    public ac c()
    {
        return c;
    }

    public i d()
    {
        return d_2;
    }

    public ac e()
    {
        return e;
    }

    public ac f()
    {
        return f;
    }

    public ac g()
    {
        return g;
    }

    public s(ay _version, ac _firstElement, ac _secondElement,
            i _thirdElement, ac _fourthElement, ac _fifthElement,
            ac _sixthElement)
    {
        // encoded only mirrors the fourth argument to decide whether it is appended.
        ac encoded = null;
        XmlElement[] settings = d.b();
        // Version, first and third are required in every case; second and sixth are required only
        // when settings is null.
        if (_version == null || _firstElement == null
                || (settings == null && _secondElement == null) || _thirdElement == null
                || (settings == null && null == _sixthElement))
        {
            throw new IllegalArgumentException(j);
        }

        if (settings == null)
        {
            this.a = _version;
            this.b = _firstElement;
            this.c = _secondElement;
            this.d_2 = _thirdElement;
            this.e = _fourthElement;
            this.f = _fifthElement;
            this.g = _sixthElement;
            this.h = new ad();

            // Append order is version, first, second, third, then the optional fourth and fifth;
            // this sequence fixes the written order.
            this.h.a(_version);

            this.h.a(_firstElement);

            this.h.a(_secondElement);

            this.h.a(_thirdElement);

            encoded = _fourthElement;

            if (encoded != null)
            {
                this.h.a(_fourthElement);
            }
            if (_fifthElement != null)
            {
                this.h.a(_fifthElement);
            }
        }
        else if (_sixthElement != null)
        {
            this.h.a(_fifthElement);
        }

        // The sixth value is appended after the branch, so when settings is null it always comes
        // last.
        this.h.a(_sixthElement);
        if (settings != null)
        {
            String[] s = new String[2];
            // setValues receives a new array whose two slots are both null.
            XmlElement.setValues(s);
        }
    }

    @Override
    public ai a_3()
    {
        return i;
    }

    @Override
    public void a(OutputStream outStream) throws IOException
    {
        this.h.a(outStream);
    }

    @Override
    public void a(ai explicitTag, OutputStream outStream) throws IOException
    {
        this.h.a(explicitTag, outStream);
    }

    static ai h()
    {
        return i;
    }

    static
    {
        char[] array = "".toCharArray();
        int k2 = array.length;
        int index = 0;
        // decodes the message in place, always touching the first character
        do
        {
            char c = array[index];
            int k;
            switch (index % 7)
            {
            case 0:
                k = 81;
                break;
            case 1:
                k = 48;
                break;
            case 2:
                k = 26;
                break;
            case 3:
                k = 119;
                break;
            case 4:
                k = 89;
                break;
            case 5:
                k = 58;
                break;
            default:
                k = 42;
                break;
            }
            // The mask is 77 ^ k, so index 0 is XORed with 77 ^ 81 = 28 and index 1 with 77 ^ 48 =
            // 125.
            array[index] = (char) (c ^ (77 ^ k));
            ++index;
        }
        while (index < k2);

        // j becomes the message of the IllegalArgumentException that the constructor throws.
        j = new String(array).intern();
        i = ad.d;
    }
}
