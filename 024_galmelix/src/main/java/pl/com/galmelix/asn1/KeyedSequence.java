package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.f;

public class KeyedSequence implements j {
    private SequenceKey key = null;
    private ad items = null;
    private ad encoder = null;

    public SequenceKey getKey() {
        return key;
    }

    public int size() {
        int d = Flags.enabled();
        if (d == 0) {
            return items.a_4();
        }
        return items == null ? 0 : items.a_4();
    }

    public f getItem(int i) {
        int d = Flags.disabled();
        j item = items;
        if (d == 0) {
            if (items == null) {
                throw new ArrayIndexOutOfBoundsException();
            }
            item = items.a(i);
        }
        return (f) item;
    }

    public KeyedSequence(SequenceKey key, ad items) {
        int d = Flags.enabled();
        encoder = new ad();
        this.key = key;
        encoder.a(key);
        ad target = items;
        if (d != 0) {
            if (items == null) {
                return;
            }
            this.items = items;
            target = encoder;
        }
        target.a(items);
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

    private static final KeyedSequenceConverter converter;
    private static final ai tag;

    public static KeyedSequenceConverter getConverter() {
        return converter;
    }

    static ai getTag() {
        return tag;
    }

    static {
        tag = ad.e;
        converter = new KeyedSequenceConverter();
    }
}
