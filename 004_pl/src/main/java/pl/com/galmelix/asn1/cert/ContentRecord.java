package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;

import pl.com.galmelix.util.ByteArrayUtil;

public class ContentRecord implements org.mozilla.jss.asn1.i {
    private org.mozilla.jss.pkix.primitive.d subject;
    private U serial;
    private U validity;
    private ax extensions;
    private ac encoder;
    private static final ah tag;
    private static final Options decoder;
    private static final String strings[];

    public org.mozilla.jss.pkix.primitive.d getSubject() {
        return subject;
    }

    public U getIssuer() {
        return serial;
    }

    public U getValidity() {
        return validity;
    }

    public ax getExtensions() {
        return extensions;
    }

    public ContentRecord(org.mozilla.jss.pkix.primitive.d subject, U serial, U validity, ax extensions) {
        encoder = new ac();
        this.subject = subject;
        encoder.a(subject);
        this.serial = serial;
        encoder.a(serial);
        this.validity = validity;
        encoder.a(validity);
        this.extensions = extensions;
        encoder.a(extensions);
    }

    @Override
    public String toString() {
        try {
            StringBuilder toRet = (new StringBuilder()).append(strings[3]).append(getSubject().a().b()).append(strings[1]).append(ByteArrayUtil.toHexString(serial.a())).append(strings[2]).append(ByteArrayUtil.toHexString(validity.a())).append(strings[0]).append(extensions.toString());
            String s = new String(toRet);
            return s;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public ah getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(ah tag, OutputStream ostream) throws IOException {
        encoder.encode(tag, ostream);
    }

    public static Options getDecoder() {
        return decoder;
    }

    static ah getDefaultTag() {
        return tag;
    }

    static {
        // Decodes the labels used by toString from two length-prefixed blobs,
        // each with its own key
        String t[] = new String[4];
        int tl = 0;
        String me = "";
        int meLength = me.length();
        int md = 13;
        int key = 70;
        boolean secondBlob = false;
        int mi = -1;
        while (true) {
            mi++;
            char chars[] = me.substring(mi, mi + md).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            t[tl++] = new String(chars).intern();
            mi += md;
            if (mi < meLength) {
                md = me.charAt(mi);
                continue;
            }
            if (secondBlob) {
                break;
            }
            me = "";
            meLength = me.length();
            md = 16;
            key = 109;
            secondBlob = true;
            mi = -1;
        }
        strings = t;
        tag = ac.e;
        decoder = new Options();
    }
}
