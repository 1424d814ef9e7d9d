package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class ExtensionDecoder implements h {
    private aa decoders = new aa();
    public boolean a(ai tag) {
        return NamedEntry.getTag().equals(tag);
    }

    public j a(ai tag, InputStream in) throws InvalidBERException, IOException {
        ad decoded = (ad) decoders.a(tag, in);
        return new NamedEntry((T) decoded.a(0), (ad) decoded.a(1));
    }

    public j a(InputStream in) throws InvalidBERException, IOException {
        return  a(NamedEntry.getTag(), in);
    }

    private static int[] cache;

    static {
        if (ExtensionDecoder.getCache() == null) ExtensionDecoder.setCache(new int[4]);
    }

    public static void setCache(int[] cache) {
        ExtensionDecoder.cache = cache;
    }

    public ExtensionDecoder() {
        decoders.a(T.e());
        Z seq = new Z(NamedRecord.getDefault());
        decoders.b(seq);
    }

    public static int[] getCache() {
        return cache;
    }
}
