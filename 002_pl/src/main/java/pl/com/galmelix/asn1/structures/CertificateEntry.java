package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

import pl.com.galmelix.util.ByteArrayUtil;

public class CertificateEntry implements j {
    
    private d issuer = null;
    private V serialNumber = null;
    private V validity = null;
    private ay algorithm = null;
    private ad encoder = new ad();
    private static final ai tag;

    static {
        // Decodes the string table: two blocks of length-prefixed segments, each char XOR-ed with the block key and a seven-step mask
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u000b';
        int position = -1;
        int key = 110;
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
                    mask = 106;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 40;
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
            segmentLength = '\u0012';
            position = -1;
            key = 111;
            lastBlock = true;
        }
        strings = decoded;
        tag = ad.e;
        descriptor = new TagDescriptor();
    }

    public d getIssuer()
    {
        return issuer;
    }

    public V getSerialNumber()
    {
        return serialNumber;
    }

    public V getValidity()
    {
        return validity;
    }

    public ay getAlgorithm()
    {
        return algorithm;
    }

    public CertificateEntry(d issuer, V serialNumber, V validity, ay algorithm)
    {
        this.issuer = issuer;
        encoder.a(issuer);
        this.serialNumber = serialNumber;
        encoder.a(serialNumber);
        this.validity = validity;
        encoder.a(validity);
        this.algorithm = algorithm;
        encoder.a(algorithm);
    }

    @Override
    public String toString()
    {
        try
        {
            return new String((new StringBuilder()).append(strings[0]).append(getIssuer().a_4().b()).append(strings[2]).append(ByteArrayUtil.toHexString(serialNumber.a_4())).append(strings[3]).append(ByteArrayUtil.toHexString(validity.a_4())).append(strings[1]).append(algorithm.toString()).toString());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return "";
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

    public static TagDescriptor getDescriptor()
    {
        return descriptor;
    }

    static ai getTag()
    {
        return tag;
    }

    private static final String strings[];
    private static final TagDescriptor descriptor;

}
