/*
 * Holds a GeneralizedTime and an optional ENUMERATED, and writes them as a SEQUENCE in which the
 * ENUMERATED is wrapped in an explicit [0] tag. The tagless encode puts getTag's tag number 1 in
 * place of the SEQUENCE tag. A static ContentInfoDecoder is shared through an accessor.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;
import pl.com.galmelix.asn1.cert.Identity;
import pl.com.galmelix.asn1.certificate.ContentInfoDecoder;

public class ExplicitContent implements Identity {


    private ENUMERATED content = null;

    public ENUMERATED getContent() {
        return content;
    }

    public void setContent(ENUMERATED content) {
        this.content = content;
    }

    private GeneralizedTime algorithms;

    public ExplicitContent(GeneralizedTime algorithms) {
        this.algorithms = algorithms;
    }


    private static final Tag sequenceTag = SEQUENCE.TAG;

    @Override
    public Tag getTag() {
        // The tagless encode uses this, so the default output carries tag number 1 rather than the
        // universal SEQUENCE tag.
        return Tag.get(1L);
    }

    @Override
    public void encode(Tag tag, java.io.OutputStream ostream)
            throws java.io.IOException {

        SEQUENCE seq = new SEQUENCE();
        seq.addElement(algorithms);

        // When content is null the [0] element is left out, and the SEQUENCE holds only the time.
        if (content != null) {
            EXPLICIT exwrap = new EXPLICIT(new Tag(0L), content);
            seq.addElement(exwrap);
        }

        seq.encode(tag, ostream);
    }

    @Override
    public void encode(java.io.OutputStream ostream)
            throws java.io.IOException {

        this.encode(
                this.getTag(),
                ostream);
    }

    public GeneralizedTime getRegistry() {
        return algorithms;
    }

    private static final ContentInfoDecoder defaultRegistry
            = new ContentInfoDecoder();

    /**
     * Returns the one shared decoder instance that is created when the class loads.
     */
    public static ContentInfoDecoder getSequenceTag() {
        return ExplicitContent.defaultRegistry;
    }


    static Tag getSequenceTagValue() {
        return ExplicitContent.sequenceTag;
    }
}
