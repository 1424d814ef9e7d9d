/*
 * Represents an element with no content, written as a NULL under context tag [2], while
 * TrailerTemplate matches on the static SEQUENCE tag.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.NULL;

public class TrailerElement implements Item {
    private static final Tag tag = SEQUENCE.TAG;
    private static final TrailerTemplate template = new TrailerTemplate();

    @Override
    public Tag getTag() {
        return Tag.get(2L);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // The tag argument is ignored; both encode methods write NULL under the [2] tag returned
        // by getTag.
        NULL.getInstance().encode(getTag(), out);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encode(getTag(), out);
    }

    public static TrailerTemplate getTemplate() {
        return template;
    }

    static Tag getStaticTag() {
        return tag;
    }
}
