package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class NameValuePair implements j {
    private T name = null;
    private V value = null;
    private ad encoder = new ad();
    private static final ai tag;

    static 
    {
        // Decodes the string table: length-prefixed segments, each char XOR-ed with the key and a seven-step mask
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0012';
        int position = -1;
        int key = 113;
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
                    mask = 5;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 90;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 85;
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
            break;
        }
        NAME_TYPE = new T(decoded[0]);
        VALUE_TYPE = new T(decoded[1]);
        tag = ad.e;
        template = new ValueTemplate();
    }

    private static final ValueTemplate template;
    public static final T VALUE_TYPE;
    public static final T NAME_TYPE;

    public T getName()
    {
        return name;
    }

    public V getValue()
    {
        return value;
    }

    public NameValuePair(T name, V value)
    {
        this.name = name;
        encoder.a(name);
        this.value = value;
        encoder.a(value);
    }

    @Override
    public ai a_3()
    {
        return tag;
    }

    @Override
    public void a(OutputStream outputstream)
        throws IOException
    {
        a(tag, outputstream);
    }

    @Override
    public void a(ai implicitTag, OutputStream outputstream)
        throws IOException
    {
        encoder.a(implicitTag, outputstream);
    }

    public static ValueTemplate getTemplate()
    {
        return template;
    }

    static ai getTag()
    {
        return tag;
    }

}
