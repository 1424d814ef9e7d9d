package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

public class NamedPair
    implements ASN1Value
{
    public static final Tag TAG = SEQUENCE.TAG;

    private GeneralizedTime first;
    private GeneralizedTime second;

    private SEQUENCE sequence;
    private static final NamedPairHelper helper;

    public GeneralizedTime getFirst()
    {
        return first;
    }

    public GeneralizedTime getSecond()
    {
        return second;
    }

    public NamedPair(GeneralizedTime first, GeneralizedTime second)
    {
        sequence = new SEQUENCE();
        this.first = first;
        this.second = second;
        sequence.addElement(first);
        sequence.addElement(second);
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {
        sequence.encode(ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException
    {
        sequence.encode(tag, ostream);
    }

    @Override
    public Tag getTag()
    {
        return TAG;
    }

    public static NamedPairHelper getEmptyInstance()
    {
        return helper;
    }

    @Override
    public String toString()
    {
        final int[] flags = Tagged.getFlags();

        StringBuilder sb = new StringBuilder();
        sb.append(labels[3]);

        GeneralizedTime element = first;
        if (flags == null)
        {
            if (first != null)
                sb.append(labels[0]).append(first).append(labels[4]);
            element = second;
        }

        if (element != null)
            sb.append(labels[2]).append(second);

        sb.append(labels[1]);

        return sb.toString();
    }

    private static final String[] labels;

    // Splits a packed string into length-prefixed parts and decodes each part into the target array
    private static int unpack(String packed, int length, int key, String[] target, int index)
    {
        int position = 0;
        while (true)
        {
            target[index++] = decode(packed.substring(position, position + length), key);
            position += length;
            if (position >= packed.length())
            {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    // Restores an obfuscated string: every character is XOR-ed with the key and a position-dependent mask
    private static String decode(String encoded, int key)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        while (index < chars.length);
        return new String(chars).intern();
    }

    static
    {
        String[] strings = new String[5];
        int count = unpack("", '\u000e', 26, strings, 0);
        unpack("", '\u0019', 116, strings, count);
        labels = strings;

         helper = new NamedPairHelper();
    }
}
