package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class AttributeTypeAndValue implements j {
    private T type = null;
    private V value = null;
    private ad encoder = new ad();

    public T getType() {
        return type;
    }

    public V getValue() {
        return value;
    }

    public AttributeTypeAndValue(T type, V value) {
        this.type = type;
        encoder.a(type);
        this.value = value;
        encoder.a(value);
    }

    @Override
    public ai a_3() {
        return tag;
    }

    @Override
    public void a(OutputStream o) throws IOException {
        a(tag, o);
    }

    @Override
    public void a(ai t, OutputStream o) throws IOException {
        encoder.a(t, o);
    }

    private static final AttributeTypeAndValueConverter converter;
    private static final ai tag;

    public static AttributeTypeAndValueConverter getConverter() {
        return converter;
    }

    static ai getTag() {
        return tag;
    }

    public static final T first;
    public static final T second;
    static {
        // Identifiers are stored XOR-encoded in length-prefixed chunks.
        String[] LABELS = new String[2];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = '\u0012';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (94 ^ mask));
                k++;
            } while (k < chars.length);
            LABELS[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= blobLength) {
                break;
            }
            chunkLength = blob.charAt(pos);
        }
        first = new T(LABELS[0]);
        second = new T(LABELS[1]);
        tag = ad.e;
        converter = new AttributeTypeAndValueConverter();
    }
}
