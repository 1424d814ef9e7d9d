/*
 * Wraps an OCTET_STRING payload and reports context tag [2] from getTag, while HeaderTemplate
 * matches and decodes under the static SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.OCTET_STRING;

public class HeaderElement implements Envelope2 {
    private static final Tag tag = SEQUENCE.TAG;
    private static final HeaderTemplate template = new HeaderTemplate();
    private OCTET_STRING payload = null;

    public HeaderElement(OCTET_STRING payload) {
        this.payload = payload;
    }

    @Override
    public Tag getTag() {
        return Tag.get(2L);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // The tag argument is ignored; the payload is written with the OCTET STRING's own tag, the
        // same output as the one-argument encode.
        this.payload.encode(out);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        this.payload.encode(out);
    }

    public OCTET_STRING getPayload() {
        return this.payload;
    }

    public static HeaderTemplate getTemplate() {
        return template;
    }

    static Tag getStaticTag() {
        return tag;
    }
}
