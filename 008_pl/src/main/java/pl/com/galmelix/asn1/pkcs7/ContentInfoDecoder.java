package pl.com.galmelix.asn1.pkcs7;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

import pl.com.galmelix.xml.XmlBase;

public class ContentInfoDecoder implements h {
    Z template;

    public ContentInfoDecoder() {
        template = new Z();
        template.a(S.e());
        template.b( e.d());
    }

    public boolean tagMatch(ah tag) {
        return ( ContentInfo.tag.equals(tag));
    }

    public i decode(java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        return decode(ContentInfo.tag, istream);
    }

    public i decode(ah implictTag, java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        ac seq = (ac) template.decode(implictTag, istream);
        int debug = Detail.getCounter();

        ContentInfo ret = new ContentInfo();
        i element = seq.a(0);
        if (0 != debug) {
            if (null != element) {
                ret.setContentType( (S)
                        seq.a(0));
            }
            element = seq.a(1);
        }
        if (null != element) {
            ret.setContent( (e)
                    seq.a(1));
        }
        if (!XmlBase.isNotInitialized())
            Detail.setCounter(debug + 1);
        return ret;
    }


    public i decodeFile(java.io.File file)
            throws java.io.IOException, InvalidBERException
    {
        throw new java.io.IOException(message);
    }

    private static final String message;
    static {
        String s = "";
        final char D = 119;
        char[] C = s.toCharArray();

        for (int i = 0, j = C.length; j > i; i++) {
            switch (i % 7) {
                case 0:
                    C[i] ^= D ^ 0x59;
                    break;
                case 1:
                    C[i] ^= D ^ 0x18;
                    break;
                case 2:
                    C[i] ^= D ^ 0x73;
                    break;
                case 3:
                    C[i] ^= D ^ 0x3d;
                    break;
                case 4:
                    C[i] ^= D ^ 0x38;
                    break;
                case 5:
                    C[i] ^= D ^ 0x77;
                    break;
                default:
                    C[i] ^= D ^ 0x45;
            }
        }
        message = new String(C).intern();
    }
}
