package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.az;

public class ExplicitContent implements ContentElement {


    private az content = null;

    public az getContent() {
        return content;
    }

    public void setContent(az content) {
        this.content = content;
    }

    private an algorithms;

    public ExplicitContent(an algorithms) {
        this.algorithms = algorithms;
    }


    /**
     * This is not used in encoding and is exposed only through getSequenceTagValue.
     */
    private static final ai sequenceTag = ad.e;

    @Override
    public ai a_3() {
        // This tag value is the one SignedDataDecoder maps to ContentInfo.
        return ai.a(1L);
    }

    @Override
    public void a(ai tag, java.io.OutputStream ostream)
            throws java.io.IOException {

        ad seq = new ad();
        seq.a(algorithms);

        // algorithms always comes first. Content is written only when it is non-null.
        if (content != null) {
            K exwrap = new K(new ai(0L), content);
            seq.a(exwrap);
        }

        seq.a(tag, ostream);
    }

    @Override
    public void a(java.io.OutputStream ostream)
            throws java.io.IOException {

        this.a(
                this.a_3(),
                ostream);
    }

    public an getRegistry() {
        return algorithms;
    }

    private static final ExplicitContentDecoder defaultRegistry
            = new ExplicitContentDecoder();

    /**
     * This always returns the same shared decoder instance.
     */
    public static ExplicitContentDecoder getSequenceTag() {
        return ExplicitContent.defaultRegistry;
    }


    static ai getSequenceTagValue() {
        return ExplicitContent.sequenceTag;
    }
}
