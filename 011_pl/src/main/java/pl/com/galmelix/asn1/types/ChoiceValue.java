package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

/**
 * Holds one of two alternatives, told apart by the tag of the given object.
 */
public class ChoiceValue implements org.mozilla.jss.asn1.j {

    private V primary;
    private SequenceAlternative secondary;

    public ChoiceValue(org.mozilla.jss.asn1.j obj) {
        boolean isNotReady = CodecRegistry.isNotReady();
        // Tag V.a selects the primary alternative.
        boolean tmp = obj.a_3().equals(V.a);

        // With the flag clear the tag ad.e selects the secondary alternative; any other tag
        // throws.
        if (isNotReady) {
            if (tmp) {
                primary = (V) obj;
                return;
            }
            tmp = obj.a_3().equals(ad.e);
        }
        // With the flag set this point is always reached and IllegalArgumentException is thrown
        // after the cast.
        if (tmp) {
            secondary = (SequenceAlternative) obj;
            if (isNotReady)
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public ai a_3() { return getContent().a_3(); }

    public org.mozilla.jss.asn1.j getContent() {
        // The primary alternative is returned only when the flag is clear and it is set.
        if(CodecRegistry.isNotReady() && primary != null)
            return primary;
        else
            return secondary;

    }

    @Override
    public void a(OutputStream obj) throws IOException { getContent().a(obj); }

    /**
     * The given tag is ignored; the content is written with its own tag.
     */
    @Override
    public void a(ai obj, OutputStream obj1) throws IOException { a(obj1); }

    public static CodecRegistry getInstance() { return instance; }

    private static final CodecRegistry instance = new CodecRegistry();

}
