package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.az;

/**
 * Encodes a sequence of the body and, when set, the extra value explicitly tagged [0]
 *
 */
public class CertificateEncoder implements Body {


    private static final TagDecoder empty = new TagDecoder();

    public az getExtra() {
        return extra;
    }

    public void setExtra(az extra) {
        this.extra = extra;
    }

        private az extra;

    private static final ai sequenceTag = ad.d;

    private an body;

    
    




    /**
     * Constructs the object
     */
    public CertificateEncoder(an body) {
        this.body=body;
    }
    public ai a_3() {
        return ai.a(1L);
    }

    public void a(ai tag, OutputStream out) throws IOException {
        ad content = new ad();
        content.a(body);
        if (extra!=null) content.a(new K(new ai(0L), extra));
        content.a(tag, out);
    }

    public void a(OutputStream out) throws IOException {
        a(a_3(), out);
    }

    /**
     * Returns the object body
     * @return the body
     */
    public an getBody() {
        return body;
    }

    /**
     * Returns the shared default instance for this type
     * @return the shared instance
     */
    public static TagDecoder getEmpty() {
        return empty;
    }


    static ai getSequenceTag() {
        return sequenceTag;
    }
}
