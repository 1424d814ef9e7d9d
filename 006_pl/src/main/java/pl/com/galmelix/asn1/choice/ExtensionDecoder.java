/*
 * Decodes a SEQUENCE holding an object identifier and an optional SEQUENCE OF records into a
 * NamedEntry, using a SEQUENCE template assembled in the constructor.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ExtensionDecoder implements ASN1Template {
    private SEQUENCE.Template decoders = new SEQUENCE.Template();
    public boolean tagMatch(Tag tag) {
        return NamedEntry.getDefaultTag().equals(tag);
    }

    /**
     * Element 0 is the identifier and element 1 the record list, which is null when the optional
     * part is absent; NamedEntry.getEntries then returns null.
     */
    public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
        SEQUENCE decoded = (SEQUENCE) decoders.decode(tag, in);
        return new NamedEntry((OBJECT_IDENTIFIER) decoded.elementAt(0), (SEQUENCE) decoded.elementAt(1));
    }

    public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
        return  decode(NamedEntry.getDefaultTag(), in);
    }

    /**
     * Shared by all instances; the static block fills it only when it is null, and a NamedRecord
     * constructor can replace it with a three-element array.
     */
    private static int[] cache;

    static {
        if (ExtensionDecoder.getCache() == null) ExtensionDecoder.setCache(new int[4]);
    }

    public static void setCache(int[] cache) {
        ExtensionDecoder.cache = cache;
    }

    /**
     * Element order matters, because decode reads element 0 as the identifier and element 1 as the
     * list, whose elements getEntries casts to NamedRecord.
     */
    public ExtensionDecoder() {
        decoders.addElement(OBJECT_IDENTIFIER.getTemplate());
        SEQUENCE.OF_Template seq = new SEQUENCE.OF_Template(NamedRecord.getDefault());
        decoders.addOptionalElement(seq);
    }

    public static int[] getCache() {
        return cache;
    }
}
