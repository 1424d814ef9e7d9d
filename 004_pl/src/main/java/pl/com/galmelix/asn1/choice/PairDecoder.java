package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

public class PairDecoder implements ASN1Template {

    private Z decoder = new Z();

    @Override
    public boolean tagMatch(Tag tag) {
        return NameList.getSequenceTag().equals(tag);
    }

    public PairDecoder() {
        decoder.a(S.e());
        Y y = new Y(
                NamedValue.getDecoder());
        decoder.b(y);
    }

    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        return decode(NameList.getSequenceTag(), istream);
    }

    public ASN1Value decode(Tag explicitTag, InputStream istream)
            throws InvalidBERException, IOException {
        ac seq = (ac) decoder.decode(explicitTag, istream);
        return new NameList(
                (S) seq.a(0),
                (ac) seq.a(1));
    }

    private static boolean initialized = false;

    public static void setInitialized(boolean initialized) {
        PairDecoder.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean needsInitialization() {
        return !isInitialized();
    }

    static {
        if(needsInitialization()) {
            setInitialized(true);
        }
    }
}
