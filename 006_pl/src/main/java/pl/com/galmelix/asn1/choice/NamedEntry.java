package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class NamedEntry implements j {
    private T name;

    public NamedEntry(T name, ad list) {

        encoder.a(name);
        encoder.a(list);
        this.name = name;
        this.list = list;
    }

    private ad list;

    public T getName() {
        return name;
    }

    public ad getList() {
        return list;
    }

    public NamedRecord[] getEntries() {
        if (list == null) return null;
        if (list.a_4() <= 0) return null;
        NamedRecord[] result = new NamedRecord[list.a_4()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (NamedRecord) list.a(i);
        }
        return result;
    }

    private ad encoder = new ad();

    public ai a_3() {
        return TAG;
    }

    public void a(OutputStream out) throws IOException {
        this.encoder.a(out);
    }

    public void a(ai atag, OutputStream out) throws IOException {
        this.encoder.a(atag, out);
    }

    private static final ai TAG = ad.d;

    /**
     * Returns a default decoder for this type
     *
     * @return a default decoder for this type
     */
    public static ExtensionDecoder getDefault() {
        return DEFAULT;
    }

    private static final ExtensionDecoder DEFAULT = new ExtensionDecoder();

    static ai getTag() {
        return TAG;
    }
}
