package pl.com.galmelix.asn1.pkcs7;

import org.mozilla.jss.pkcs7.DigestInfo;
import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XmlBase;

public class Detail implements ASN1Template {
    SEQUENCE.Template template;

    public Detail() {
        template = new SEQUENCE.Template();
        template.addElement( ContentInfo.getDecoder());
        template.addElement( DigestInfo.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return ( Message.tag.equals(tag));
    }

    public ASN1Value decode(java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        return decode(Message.tag, istream);
    }

    public ASN1Value decode(Tag implictTag, java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        int debug = startValue();
        Message ret = new Message();
        istream.mark(4096);
        byte[] raw = new byte[(int)
                (new ASN1Header(istream)).getContentLength()];
        ASN1Util.readFully(raw, istream);
        ret.setRaw(raw);
        new ByteArrayInputStream(raw);
        try {
            DataWriter.writeData(names[1], raw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        istream.reset();
        SEQUENCE seq = (SEQUENCE) template.decode(implictTag, istream);

        ASN1Value element = seq.elementAt(0);
        if (0 == debug) {
            if (null != element) {
                ret.setContent( (ContentInfo)
                        seq.elementAt(0));
            }
            element = seq.elementAt(1);
        }
        if (null != element) {
            ret.setSignedData( (DigestInfo)
                    seq.elementAt(1));
        }
        if (0 != debug) {
            XmlBase.setInitialized(!XmlBase.isNotInitialized());
        }
        return ret;
    }


    public ASN1Value decodeFile(java.io.File file)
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
