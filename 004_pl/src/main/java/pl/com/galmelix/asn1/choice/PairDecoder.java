/*
 * Decodes SEQUENCE { OBJECT IDENTIFIER, SEQUENCE OF NamedValue OPTIONAL } into a NameList, using
 * NamedValue's decoder for each item. It also owns a static boolean flag. ChoiceValue, NameList,
 * NamedValue and ValueSequence read this flag to choose between code paths.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class PairDecoder implements ASN1Template {

    private SEQUENCE.Template decoder = new SEQUENCE.Template();

    @Override
    public boolean tagMatch(Tag tag) {
        return NameList.getSequenceTag().equals(tag);
    }

    public PairDecoder() {
        decoder.addElement(OBJECT_IDENTIFIER.getTemplate());
        SEQUENCE.OF_Template y = new SEQUENCE.OF_Template(
                NamedValue.getDecoder());
        decoder.addOptionalElement(y);
    }

    public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException {
        return decode(NameList.getSequenceTag(), istream);
    }

    public ASN1Value decode(Tag explicitTag, InputStream istream)
            throws InvalidBERException, IOException {
        SEQUENCE seq = (SEQUENCE) decoder.decode(explicitTag, istream);
        // When the optional list is absent, element 1 is null and the NameList is built with null
        // elements.
        return new NameList(
                (OBJECT_IDENTIFIER) seq.elementAt(0),
                (SEQUENCE) seq.elementAt(1));
    }

    /**
     * The static block sets this flag to true when the class is initialised, so it stays true
     * unless setInitialized(false) is called.
     */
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
