package pl.com.galmelix.asn1.pkcs7;

import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.i;

/**
 * A sequence of a content type identifier and its content.
 */
public class ContentInfo implements i {
    // Variables:
    private S contentType;
    private e content;

    /**
     * Getter for property contentType.
     * @return Value of property contentType.
     */
    public S getContentType() {
        return contentType;
    }

    /**
     * Setter for property contentType.
     * @param contentType New value of property contentType.
     */
    public void setContentType(S contentType) {
        this.contentType = contentType;
    }

    /**
     * Getter for property content.
     * @return Value of property content.
     */
    public e getContent() {
        return content;
    }

    /**
     * Setter for property content.
     * @param content New value of property content.
     */
    public void setContent(e content) {
        this.content = content;
    }

    public void encode(java.io.OutputStream ostream) throws
            java.io.IOException {
        encode(tag, ostream);
    }

    public void encode(ah tag, java.io.OutputStream ostream)
            throws java.io.IOException {
        int debug = Detail.startValue();
        ac seq = new ac();

        if (0 == debug && null != this.contentType) {
            seq.a(this.contentType);
        }
        if (null != this.content) {
            seq.a(this.content);
        }
        seq.encode(tag, ostream);
    }

    static final ah tag = ac.e;

    public ah getTag() { return tag; }

    /**
     * A static instance ot the decoder:
     */

    private final static ContentInfoDecoder decoder = new
        ContentInfoDecoder();

    public static ContentInfoDecoder getDecoder() { return decoder; }
}
