/*
 * Combines a Mode with a NameValue and encodes them as a SEQUENCE whose second element is wrapped
 * in an [0] EXPLICIT tag, matching the optional element that SettingsRecordTemplate decodes.
 * toBytes returns that encoding as a byte array.
 */
package pl.com.galmelix.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SettingsRecord implements ASN1Value {

    public Mode getMode() {
        return mode;
    }

    public NameValue getEntry() {
        return entry;
    }

    /**
     * The encoder field initializer runs before this body, so elements can be added at once; mode
     * goes first, then the wrapped entry.
     */
    public SettingsRecord(Mode mode, NameValue entry) {
        this.mode = mode;
        encoder.addElement(mode);
        this.entry = entry;
        encoder.addElement(new EXPLICIT(Tag.get(0L), entry));
    }

    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Any exception from encoding is caught and ignored, so the returned array holds only what
        // was written before it.
        try {
            encode(baos);
        } catch (Exception e) {
        }
        return baos.toByteArray();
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

    private Mode mode = null;
    private NameValue entry = null;
    private SEQUENCE encoder = new SEQUENCE();

    private static final SettingsRecordTemplate template = new SettingsRecordTemplate();

    public static SettingsRecordTemplate getTemplate() {
        return template;
    }

    static Tag getSequenceTag() {
        return tag;
    }

    private static final Tag tag = SEQUENCE.TAG;

}
