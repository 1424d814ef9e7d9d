/*
 * Pairs a Container header with an optional Entry body, both from pl.com.galmelix.asn1, and
 * encodes them as a SEQUENCE assembled in the constructor. PageRecordTemplate builds instances
 * when decoding.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.Container;
import pl.com.galmelix.asn1.Entry;

public class PageRecord implements ASN1Value {

    private Container header;
    private SEQUENCE encoder = new SEQUENCE();
    private Entry body;

    public Container getHeader() {
        return header;
    }

    public Entry getBody() {
        return body;
    }

    /**
     * The header is always added first. With the debug flag on, a null body is skipped, so the
     * encoding holds only the header; with the flag off, the body field stays null but the body is
     * still added.
     */
    public PageRecord(Container header, Entry body) {
        this.header = header;
        encoder.addElement(header);
        if (SettingsRecordTemplate.isDebug()) {
            this.body = body;
            if (body == null) {
                return;
            }
        }
        encoder.addElement(body);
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

    private static final PageRecordTemplate template = new PageRecordTemplate();

    public static PageRecordTemplate getTemplate() {
        return template;
    }

    static Tag getSequenceTag() {
        return tag;
    }

    private static final Tag tag = SEQUENCE.TAG;

}
