/*
 * Wraps a Name payload and reports context tag [1] from getTag, while the static SEQUENCE tag is
 * what ChunkTemplate matches and decodes under.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.Name;

public class ChunkElement implements Envelope2 {
    private static final Tag tag = SEQUENCE.TAG;
    private static final ChunkTemplate template = new ChunkTemplate();
    private Name payload = null;

    public ChunkElement(Name payload) {
        this.payload = payload;
    }

    @Override
    public Tag getTag() {
        return Tag.get(1L);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // The tag argument is ignored; the Name is written with its own encoding, the same output
        // as the one-argument encode.
        this.payload.encode(out);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        this.payload.encode(out);
    }

    public Name getPayload() {
        return this.payload;
    }

    public static ChunkTemplate getTemplate() {
        return template;
    }

    static Tag getStaticTag() {
        return tag;
    }
}
