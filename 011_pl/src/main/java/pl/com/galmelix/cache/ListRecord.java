/*
 * Holds a header bag and an optional sequence of certificate extensions, and encodes them as one
 * SEQUENCE built at construction time. ListRecordTemplate produces instances when decoding, and
 * encoding replays the prebuilt encoder under the SEQUENCE tag or a caller-supplied tag. size,
 * getItem and the constructor branch on the debug flag in SettingsRecordTemplate, which that class
 * sets to true when it is initialized.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ListRecord implements ASN1Value {

    public ShroudedKeyBag getHeader() {
        return header;
    }

    public int size() {
        // With the debug flag on, an absent item sequence counts as 0, so callers can loop over a
        // record that has no extensions.
        return SettingsRecordTemplate.isDebugOff() ? items.size() : items != null ? items.size() : 0;
    }

    public org.mozilla.jss.pkix.cert.Extension getItem(int i) {
        if (SettingsRecordTemplate.isDebugOff()) {
            ASN1Value all = items;
            return (org.mozilla.jss.pkix.cert.Extension) all;
        }
        if (items == null) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return (org.mozilla.jss.pkix.cert.Extension) items.elementAt(i);
    }

    /**
     * The header is always the first encoded element; with debug on, a null items argument leaves
     * the encoding as the header alone, and a present one is appended after it.
     */
    public ListRecord(ShroudedKeyBag header, SEQUENCE items) {
        boolean debug = SettingsRecordTemplate.isDebug();
        this.header = null;
        this.items = null;
        encoder = null;
        encoder = new SEQUENCE();
        this.header = header;
        encoder.addElement(header);
        SEQUENCE target = items;
        if (debug) {
            if (items == null) {
                return;
            }
            this.items = items;
            target = encoder;
        }
        target.addElement(items);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream os) throws IOException {
        encode(tag, os);
    }

    @Override
    public void encode(Tag astag, OutputStream os) throws IOException {
        encoder.encode(astag, os);
    }

    private ShroudedKeyBag header;
    private SEQUENCE items;
    private SEQUENCE encoder;


    private static final ListRecordTemplate template = new ListRecordTemplate();

    public static ListRecordTemplate getTemplate() {
        return template;
    }

    static Tag getSequenceTag() {
        return tag;
    }

    private static final Tag tag = SEQUENCE.TAG;

}
