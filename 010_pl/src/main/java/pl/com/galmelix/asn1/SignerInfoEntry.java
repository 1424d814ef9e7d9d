package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

/**
 * Signer Info Entry
 */
public class SignerInfoEntry implements j {

    private ad sequence;

    private V payload = null;

    private SignerIdentifier info = null;

    private d header = new d(new T(label));

    private static final ai typeId;

    private static final EnvelopeDecoder decoder;

    private static final String label;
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
                    key = 53;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 112;
                    break;
                case 4:
                    key = 112;
                    break;
                case 5:
                    key = 47;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (32 ^ key));
            index++;
        } while (index < length);
        label = new String(chars).intern();
        typeId = ad.d;
        decoder = new EnvelopeDecoder();
    }

    /**
     * @param header  first element of the sequence
     * @param content second element of the sequence
     * @param info    third element of the sequence
     */
    public SignerInfoEntry(d header, V content,
                           SignerIdentifier info) {
        payload = content;
        this.info = info;
        this.header = header;
        sequence = new ad();
        sequence.a(header);
        sequence.a(content);
        sequence.a(info);
    }

    public V getPayload() {
        return payload;
    }

    public void setPayload(V payload) {
        this.payload = payload;
    }

    public SignerIdentifier getInfo() {
        return info;
    }

    public void setInfo(SignerIdentifier info) {
        this.info = info;
    }

    public d getHeader() {
        return header;
    }

    public void setHeader(d header) {
        this.header = header;
    }

    @Override
    public ai a_3() {
        return typeId;
    }

    @Override
    public void a(OutputStream os)
            throws IOException {
        sequence.a(os);
    }

    @Override
    public void a(ai tag,
                  OutputStream os) throws IOException {
        sequence.a(tag, os);
    }

    /**
     * gets the decoder for this type
     *
     * @return decoder
     */
    public static EnvelopeDecoder getDecoder() {
        return decoder;
    }

    /**
     * gets type id
     *
     * @return tag
     */
    static ai getTypeId() {
        return typeId;
    }

}
