package pl.com.galmelix.asn1.types;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;

// Decodes a ChoiceValue; also holds the flag checked by the structures in this package
public class CodecRegistry implements org.mozilla.jss.asn1.ASN1Template {

    /**
     * Accepts a tag when the inner registry accepts it.
     */
    @Override
    public boolean tagMatch(Tag tag) { return registry.tagMatch(tag); }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
        // The inner registry yields a wrapper; its inner value is returned.
        org.mozilla.jss.asn1.CHOICE tmp = (org.mozilla.jss.asn1.CHOICE) registry.decode(istream);
        return tmp.getValue();
    }

    @Override
    public org.mozilla.jss.asn1.ASN1Value decode(Tag tag, InputStream istream) throws IOException, InvalidBERException { return decode(istream); }

    public static void setReady(boolean isReady) { ready = isReady; }

    public static boolean isReady() { return ready; }

    public static boolean isNotReady() { return !isReady(); }

    private org.mozilla.jss.asn1.CHOICE.Template registry = new org.mozilla.jss.asn1.CHOICE.Template();

    /**
     * Registers the two alternatives, an octet string and a KeyValuePair (hash algorithm and value), that a ChoiceValue may hold.
     */
    public CodecRegistry() {
        registry.addElement(OCTET_STRING.getTemplate());
        registry.addElement(pl.com.galmelix.asn1.KeyValuePair.getDecoder());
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
