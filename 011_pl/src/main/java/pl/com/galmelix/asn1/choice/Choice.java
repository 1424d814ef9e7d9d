/*
 * Holds exactly one of two alternatives, an IA5String or a Pair, and records which one in
 * selected, in the manner of an ASN.1 CHOICE. Each constructor and setValue store the alternative
 * both in its typed field and in value. The tag and both encode methods delegate to value, so the
 * chosen alternative is written with its own tag and no wrapper. getEmpty hands out one shared
 * EmptyChoice.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;

public class Choice
    implements ASN1Value
{
    public static final int TAG_FIRST    = 0;
    public static final int TAG_SECOND   = 1;
    /**
     * Stays -1 until a value is stored, then becomes TAG_FIRST (0) for an IA5String or TAG_SECOND
     * (1) for a Pair.
     */
    private int selected = -1;

    private IA5String first;
    private Pair second;

    ASN1Value value = null;

    private static final String ERROR_MESSAGE = decode("", 112);

    public Choice(ASN1Value value)
    {
        // Goes through setValue so the argument is type-checked and selected is set from its
        // runtime class.
        setValue(value);
    }

    public Choice(IA5String value)
    {
        this.first = value;
        this.value = value;
        this.selected = 0;
    }

    public Choice(Pair value)
    {
        this.second = value;
        this.value = value;
        this.selected = 1;
    }

    public ASN1Value getValue()
    {
        return this.value;
    }

    public int getSelected()
    {
        return selected;
    }

    public IA5String getFirst()
    {
        return first;
    }

    public Pair getSecond()
    {
        return second;
    }

    public void setValue(ASN1Value value)
    {
        this.value = value;


        // A null or any ASN1Value that is neither an IA5String nor a Pair fails both instanceof
        // tests and ends in IllegalArgumentException, after value has already been assigned.
        if (value instanceof IA5String)
        {
            this.first = (IA5String)value;
            this.selected = TAG_FIRST;
        }
        else if (value instanceof Pair)
        {
            this.second = (Pair)value;
            this.selected = TAG_SECOND;
        }
        else throw new IllegalArgumentException(ERROR_MESSAGE);
    }

    @Override
    public Tag getTag()
    {
        // For example, a Pair alternative reports the universal SEQUENCE tag, and an IA5String
        // reports its own universal tag.
        return value.getTag();
    }

    @Override
    public void encode(OutputStream ostream) throws IOException
    {
        value.encode(ostream);
    }

    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException
    {
        value.encode(tag, ostream);
    }

    private static final EmptyChoice EMPTY = new EmptyChoice();

    public static EmptyChoice getEmpty()
    {
        return EMPTY;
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
                    mask = 6;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 1;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 38;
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

}
