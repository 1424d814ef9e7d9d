package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class TaggedValue implements org.mozilla.jss.asn1.j {

    private ad value;

    public ad getValue() { return value; }

    /**
     * With the flag set the argument is not checked and the value stays null.
     */
    public TaggedValue(ad obj) {
        if (CodecRegistry.isReady())
            return;
        // With the flag clear a null argument throws IllegalArgumentException.
        if (obj == null)
            throw new IllegalArgumentException();

        this.value = obj;
    }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    /**
     * Encodes the wrapped value under the tag passed in.
     */
    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { value.a(obj, obj1); }

    public static TaggedValueTemplate getInstance() { return instance; }

    private static TaggedValueTemplate instance = new TaggedValueTemplate();

}
