package pl.com.galmelix.asn1.structures;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.util.ByteArrayUtil;

public class CertificateEntry implements ASN1Value {
    
    private AlgorithmIdentifier issuer = null;
    private OCTET_STRING serialNumber = null;
    private OCTET_STRING validity = null;
    private INTEGER algorithm = null;
    private SEQUENCE encoder = new SEQUENCE();
    private static final Tag tag;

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
        tag = SEQUENCE.TAG;
        descriptor = new TagDescriptor();
    }

    public AlgorithmIdentifier getIssuer()
    {
        return issuer;
    }

    public OCTET_STRING getSerialNumber()
    {
        return serialNumber;
    }

    public OCTET_STRING getValidity()
    {
        return validity;
    }

    public INTEGER getAlgorithm()
    {
        return algorithm;
    }

    public CertificateEntry(AlgorithmIdentifier issuer, OCTET_STRING serialNumber, OCTET_STRING validity, INTEGER algorithm)
    {
        this.issuer = issuer;
        encoder.addElement(issuer);
        this.serialNumber = serialNumber;
        encoder.addElement(serialNumber);
        this.validity = validity;
        encoder.addElement(validity);
        this.algorithm = algorithm;
        encoder.addElement(algorithm);
    }

    @Override
    public String toString()
    {
        try
        {
            return new String((new StringBuilder()).append(strings[0]).append(getIssuer().getOID().toDottedString()).append(strings[2]).append(ByteArrayUtil.toHexString(serialNumber.toByteArray())).append(strings[3]).append(ByteArrayUtil.toHexString(validity.toByteArray())).append(strings[1]).append(algorithm.toString()).toString());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return "";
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
        encode(tag, outputstream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream outputstream)
        throws IOException
    {
        encoder.encode(implicitTag, outputstream);
    }

    public static TagDescriptor getDescriptor()
    {
        return descriptor;
    }

    static Tag getDefaultTag()
    {
        return tag;
    }

    private static final String strings[];
    private static final TagDescriptor descriptor;

}
