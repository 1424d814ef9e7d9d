package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.CHOICE;

public class Tagged
    implements ASN1Value
{
    private static int[] flags;
    private static final String[] labels;
    private CHOICE sequence;    // internal encoding element
    private MetaElement value;

    public MetaElement getValue()
    {
        return value;
    }

    public Tagged(MetaElement value)
    {
        this.value = value;
        this.sequence = new CHOICE(new Tag(0L), value);
    }

    @Override
    public Tag getTag()
    {
        return sequence.getTag();
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {
        sequence.encode(ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException
    {
        encode(ostream);
    }

    @Override
    public String toString()
    {
        int[] flags = Tagged.getFlags();

        StringBuilder sb = new StringBuilder();
        sb.append(labels[0]);

        if (flags == null)
            if (sequence != null)
                sb.append(labels[2]).append(sequence).append(labels[4]);

        if (value != null)
            sb.append(labels[1]).append(value);

        sb.append(labels[3]);

        return sb.toString();
    }

    public static void setFlags(int[] newFlags)
    {
        flags = newFlags;
    }

    public static int[] getFlags()
    {
        return flags;
    }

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
                    mask = 94;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 66;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 54;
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
        setFlags(null);

        String[] strings = new String[5];
        int count = unpack("", '\u0011', 77, strings, 0);
        unpack("", '\u0002', 45, strings, count);
        labels = strings;
    }
}
