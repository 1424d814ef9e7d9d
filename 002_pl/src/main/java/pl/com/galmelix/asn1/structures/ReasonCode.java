package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.ASN1Value;

public class ReasonCode implements ASN1Value {

    public static final ReasonCode VALUE_0;
    public static final ReasonCode VALUE_1;
    public static final ReasonCode VALUE_2;
    public static final ReasonCode VALUE_3;
    public static final ReasonCode VALUE_5;
    public static final ReasonCode VALUE_6;
    private ENUMERATED value;
    private static final Tag tag;

    static {
        // Decodes the string table: two blocks of length-prefixed segments, each char XOR-ed with the block key and a seven-step mask
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\n';
        int position = -1;
        int key = 92;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 24;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 46;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            data = "";
            dataLength = data.length();
            segmentLength = '\u000b';
            position = -1;
            key = 48;
            lastBlock = true;
        }
        strings = decoded;
        VALUE_0 = new ReasonCode(0L);
        VALUE_1 = new ReasonCode(1L);
        VALUE_2 = new ReasonCode(2L);
        VALUE_3 = new ReasonCode(3L);
        VALUE_5 = new ReasonCode(5L);
        VALUE_6 = new ReasonCode(6L);
        tag = ENUMERATED.TAG;
        template = new ReasonTemplate();
    }

    private static final ReasonTemplate template;

    public long getValue()
    {
        return value.getValue();
    }

    @Override
    public String toString()
    {
        int counter = BerDecoder.getCounter();
        int cmp = Long.compare(value.getValue(), VALUE_0.getValue());
        if(counter != 0)
        {
            if(cmp == 0)
                return strings[0];
            cmp = Long.compare(value.getValue(), VALUE_1.getValue());
        }
        if(counter != 0)
        {
            if(cmp == 0)
                return strings[4];
            cmp = Long.compare(value.getValue(), VALUE_2.getValue());
        }
        if(counter != 0)
        {
            if(cmp == 0)
                return strings[6];
            cmp = Long.compare(value.getValue(), VALUE_3.getValue());
        }
        if(counter != 0)
        {
            if(cmp == 0)
                return strings[3];
            cmp = Long.compare(value.getValue(), VALUE_5.getValue());
        }
        if(counter != 0)
        {
            if(cmp == 0)
                return strings[2];
            cmp = Long.compare(value.getValue(), VALUE_6.getValue());
        }
        if(cmp == 0)
            return strings[1];
        return strings[5];
    }

    public ReasonCode(long code)
    {
        value = new ENUMERATED(code);
    }

    @Override
    public Tag getTag()
    {
        return tag;
    }

    @Override
    public void encode(OutputStream outputstream)
        throws IOException
    { 
        this.encode(tag, outputstream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream outputstream)
        throws IOException
    { 
        value.encode(implicitTag, outputstream);
    }

    public static ReasonTemplate getTemplate()
    {
        return template;
    }

    static Tag getDefaultTag()
    {
        return tag;
    }

    private static final String strings[];

}
