package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;

public class EncodedPayload implements j {
    private static final long serialVersionUID = 2312927005059826384L;

    private ad sequence;
    private T typeTag;
    private T contentTag;
    private k body;

    public static final ai typeId;

    private static final String typeName;
    static {
        // xor-encoded string constant; the first character is always processed
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 124;
                    break;
                case 4:
                    key = 21;
                    break;
                case 5:
                    key = 68;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (24 ^ key));
            index++;
        } while (index < length);
        typeName = new String(chars).intern();
        typeId = ad.d;
    }

    public k getBody() {
        return body;
    }

    public EncodedPayload(byte[] blob, T typeTag)
            throws InvalidBERException {
        // parse actual payload
        V opaque = (V) DerDecoder.decode(V.d(), blob);

        body = new k(opaque.a_4(), 0);

        sequence = new ad();
        this.typeTag =
                new T(typeName);
        contentTag = typeTag;
        sequence.a(this.typeTag);
        sequence.a(contentTag);
    }

    @Override
    public ai a_3() {
        return typeId;
    }

    @Override
    public void a(
            OutputStream os)
            throws IOException {
        a(typeId, os);
    }

    @Override
    public void a(ai tag,
                  OutputStream os)
            throws IOException {
        ad outer = new ad();
        outer.a(sequence);
        outer.a(body);
        outer.a(tag,
                os);
    }
}
