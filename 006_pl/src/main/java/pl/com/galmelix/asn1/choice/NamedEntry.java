/*
 * Holds an object identifier with a SEQUENCE of records and encodes them as an ASN.1 SEQUENCE
 * built once in the constructor. ExtensionDecoder creates the instances, and getDefault exposes
 * one shared ExtensionDecoder.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class NamedEntry implements ASN1Value {
    private OBJECT_IDENTIFIER name;

    public NamedEntry(OBJECT_IDENTIFIER name, SEQUENCE list) {

        // Adding the identifier before the list fixes their encoded order, which ExtensionDecoder
        // relies on when it reads elements 0 and 1.
        encoder.addElement(name);
        encoder.addElement(list);
        this.name = name;
        this.list = list;
    }

    private SEQUENCE list;

    public OBJECT_IDENTIFIER getName() {
        return name;
    }

    public SEQUENCE getList() {
        return list;
    }

    /**
     * Returns null, not an empty array, both when the optional list was absent and when it has no
     * elements; otherwise each element is cast to NamedRecord.
     */
    public NamedRecord[] getEntries() {
        if (list == null) return null;
        if (list.size() <= 0) return null;
        NamedRecord[] result = new NamedRecord[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (NamedRecord) list.elementAt(i);
        }
        return result;
    }

    private SEQUENCE encoder = new SEQUENCE();

    public Tag getTag() {
        return TAG;
    }

    public void encode(OutputStream out) throws IOException {
        this.encoder.encode(out);
    }

    public void encode(Tag atag, OutputStream out) throws IOException {
        this.encoder.encode(atag, out);
    }

    /**
     * The plain universal SEQUENCE tag, which ExtensionDecoder.tagMatch compares incoming tags
     * against.
     */
    private static final Tag TAG = SEQUENCE.TAG;

    /**
     * Returns a default decoder for this type
     *
     * @return a default decoder for this type
     */
    public static ExtensionDecoder getDefault() {
        return DEFAULT;
    }

    /**
     * Created at class initialisation and returned on every getDefault call, so all callers share
     * one decoder and its template.
     */
    private static final ExtensionDecoder DEFAULT = new ExtensionDecoder();

    static Tag getDefaultTag() {
        return TAG;
    }
}
