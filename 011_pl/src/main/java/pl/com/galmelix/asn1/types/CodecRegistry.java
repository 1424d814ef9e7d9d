package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ai;

// Decodes a ChoiceValue; also holds the flag checked by the structures in this package
public class CodecRegistry implements org.mozilla.jss.asn1.h {

    /**
     * Accepts a tag when the inner registry accepts it.
     */
    @Override
    public boolean a(ai obj) { return registry.a(obj); }

    @Override
    public org.mozilla.jss.asn1.j a(InputStream obj) throws IOException, InvalidBERException {
        // The inner registry yields a wrapper; its inner value is returned.
        org.mozilla.jss.asn1.q tmp = (org.mozilla.jss.asn1.q) registry.a(obj);
        return tmp.a_4();
    }

    @Override
    public org.mozilla.jss.asn1.j a(ai obj, InputStream obj1) throws IOException, InvalidBERException { return a(obj1); }

    public static void setReady(boolean isReady) { ready = isReady; }

    public static boolean isReady() { return ready; }

    public static boolean isNotReady() { return !isReady(); }

    private org.mozilla.jss.asn1.r registry = new org.mozilla.jss.asn1.r();

    /**
     * Registers the two alternatives, V and SequenceAlternative, that a ChoiceValue may hold.
     */
    public CodecRegistry() {
        registry.a(V.d());
        registry.a(SequenceAlternative.getInstance());
    }

    /**
     * The flag is static and shared by every structure in this package.
     */
    private static boolean ready;

    static {
        if (!isNotReady())
            setReady(true);
    }

}
