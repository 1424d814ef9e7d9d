package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class ThreePartSequence implements org.mozilla.jss.asn1.j {

    private FirstPart first;
    private ItemList second;
    private ThirdPart third;
    private ad container;

    public FirstPart getFirst() { return first; }
    public ItemList getSecond() { return second; }
    public ThirdPart getThird() { return third; }

    /**
     * Fields always take the arguments; the parts are wrapped with context tags 0, 1 and 2.
     */
    public ThreePartSequence(FirstPart f, ItemList m, ThirdPart l) {
        boolean isNotReady = CodecRegistry.isNotReady();
        first = f;
        second = m;
        third = l;
        // The container is created only when the flag is clear.
        if (isNotReady)
            container = new ad();
        // With the flag set the first part is added even when it is null.
        if ( !isNotReady
          || f != null
        ) {
            container.a(new K(new ai(0L), f));
        }
        // Null second or third parts are skipped, leaving their tag out.
        if (m != null) {
            container.a(new K(new ai(1L), m));
        }
        if (l != null) {
            container.a(new K(new ai(2L), l));
        }
    }

    static ai tag = ad.e;

    @Override
    public ai a_3() { return tag; }

    @Override
    public void a(OutputStream obj) throws IOException { a(tag, obj); }

    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { container.a(obj, obj1); }

    public static ThreePartSequenceTemplate getInstance() { return instance; }

    private static ThreePartSequenceTemplate instance = new ThreePartSequenceTemplate();

}
