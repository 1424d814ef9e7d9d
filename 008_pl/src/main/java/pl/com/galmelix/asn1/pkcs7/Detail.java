package pl.com.galmelix.asn1.pkcs7;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.g;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XmlBase;

public class Detail implements h {
    Z template;

    public Detail() {
        template = new Z();
        template.a( ContentInfo.getDecoder());
        template.a( org.mozilla.jss.pkcs7.c.c());
    }

    public boolean tagMatch(ah tag) {
        return ( Message.tag.equals(tag));
    }

    public i decode(java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        return decode(Message.tag, istream);
    }

    public i decode(ah implictTag, java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        int debug = startValue();
        Message ret = new Message();
        istream.mark(4096);
        byte[] raw = new byte[(int)
                (new g(istream)).c()];
        ASN1Util.readFully(raw, istream);
        ret.setRaw(raw);
        new ByteArrayInputStream(raw);
        try {
            DataWriter.writeData(names[1], raw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        istream.reset();
        ac seq = (ac) template.decode(implictTag, istream);

        i element = seq.a(0);
        if (0 == debug) {
            if (null != element) {
                ret.setContent( (ContentInfo)
                        seq.a(0));
            }
            element = seq.a(1);
        }
        if (null != element) {
            ret.setSignedData( (org.mozilla.jss.pkcs7.c)
                    seq.a(1));
        }
        if (0 != debug) {
            XmlBase.setInitialized(!XmlBase.isNotInitialized());
        }
        return ret;
    }


    public i decodeFile(java.io.File file)
            throws java.io.IOException, InvalidBERException
    {
        throw new java.io.IOException(names[0]);
    }

    public static void setCounter(int counter) {
        Detail.counter = counter;
    }

    public static int getCounter() {
        return counter;
    }

    static private int counter;

    public static int startValue() {
        if (Detail.getCounter() == 0)
            return 126;
        else
            return 0;
    }


    private final static String[] names;
    static {
        String[] strings = new String[2];
        int index = 0;
        String s = "";
        int N = s.length();
        setCounter(110);
        final char B = 53;
        // each piece is preceded by its length; the first one is 15 chars long
        int L = 15;
        int M = -1;
        while (true) {
            M++;
            char[] C = s.substring(M, M + L).toCharArray();
            for (int q = 0; q < C.length; q++) {
                switch (q % 7) {
                    case 0:
                        C[q] ^= B ^ 0x3c;
                        break;
                    case 1:
                        C[q] ^= B ^ 0x24;
                        break;
                    case 2:
                        C[q] ^= B ^ 0x26;
                        break;
                    case 3:
                        C[q] ^= B ^ 0x1a;
                        break;
                    case 4:
                        C[q] ^= B ^ 0x04;
                        break;
                    case 5:
                        C[q] ^= B ^ 0x3a;
                        break;
                    default:
                        C[q] ^= B ^ 0x29;
                }
            }
            strings[index++] = new String(C).intern();
            M += L;
            if (M < N) {
                L = s.charAt(M);
            } else {
                break;
            }
        }
        names = strings;
    }
}
