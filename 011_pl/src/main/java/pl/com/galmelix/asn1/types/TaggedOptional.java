package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class TaggedOptional implements org.mozilla.jss.asn1.j {

    private ad value;

    public ad getValue() { return value; }

    /**
     * With the flag set nothing is stored and the value stays null.
     */
    public TaggedOptional(ad obj) {
        if (CodecRegistry.isReady())
            return;
        // With the flag clear a null argument throws; otherwise it is stored.
        if (obj != null) {
            value = obj;
            return;
        } else {
            throw new IllegalArgumentException();
        }
    }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { value.a(obj, obj1); }

    public static TaggedOptionalTemplate getInstance() { return instance; }

    private static TaggedOptionalTemplate instance = new TaggedOptionalTemplate();

}
