package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.encoding.ElementGroup;

public class PairedWrapper implements org.mozilla.jss.asn1.j {

    private ChoiceValue first;
    private ElementGroup second;
    private ad container = new ad();

    public ChoiceValue getFirst() { return first; }
    public ElementGroup getSecond() { return second; }

    /**
     * The choice value is always added first.
     */
    public PairedWrapper(ChoiceValue fst, ElementGroup snd) {
        first = fst;
        boolean isReady = CodecRegistry.isReady();
        container.a(fst);
        // With the flag clear the second element is added only when non-null, and the field is set
        // even when it is null.
        if (!isReady) {
            if (snd != null)
                container.a(snd);
            second = snd;
        }
    }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { container.a(obj, obj1); }

    public static OptionsElement getInstance() { return instance; }

    private static OptionsElement instance = new OptionsElement();

}
