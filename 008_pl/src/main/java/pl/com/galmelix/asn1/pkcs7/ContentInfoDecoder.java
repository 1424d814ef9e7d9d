package pl.com.galmelix.asn1.pkcs7;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.xml.XmlBase;

public class ContentInfoDecoder implements ASN1Template {
    SEQUENCE.Template template;

    public ContentInfoDecoder() {
        template = new SEQUENCE.Template();
        template.addElement(OBJECT_IDENTIFIER.getTemplate());
        template.addOptionalElement( ANY.getTemplate());
    }

    public boolean tagMatch(Tag tag) {
        return ( ContentInfo.tag.equals(tag));
    }

    public ASN1Value decode(java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        return decode(ContentInfo.tag, istream);
    }

    public ASN1Value decode(Tag implictTag, java.io.InputStream istream)
            throws InvalidBERException, java.io.IOException
    {
        SEQUENCE seq = (SEQUENCE) template.decode(implictTag, istream);
        int debug = Detail.getCounter();

        ContentInfo ret = new ContentInfo();
        ASN1Value element = seq.elementAt(0);
        if (0 != debug) {
            if (null != element) {
                ret.setContentType( (OBJECT_IDENTIFIER)
                        seq.elementAt(0));
            }
            element = seq.elementAt(1);
        }
        if (null != element) {
            ret.setContent( (ANY)
                    seq.elementAt(1));
        }
        if (!XmlBase.isNotInitialized())
            Detail.setCounter(debug + 1);
        return ret;
    }


    public ASN1Value decodeFile(java.io.File file)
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
