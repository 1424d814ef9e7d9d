package pl.com.galmelix.asn1.pkcs7;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * A sequence of a content type identifier and its content.
 */
public class ContentInfo implements ASN1Value {
    // Variables:
    private OBJECT_IDENTIFIER contentType;
    private ANY content;

    /**
     * Getter for property contentType.
     * @return Value of property contentType.
     */
    public OBJECT_IDENTIFIER getContentType() {
        return contentType;
    }

    /**
     * Setter for property contentType.
     * @param contentType New value of property contentType.
     */
    public void setContentType(OBJECT_IDENTIFIER contentType) {
        this.contentType = contentType;
    }

    /**
     * Getter for property content.
     * @return Value of property content.
     */
    public ANY getContent() {
        return content;
    }

    /**
     * Setter for property content.
     * @param content New value of property content.
     */
    public void setContent(ANY content) {
        this.content = content;
    }

    public void encode(java.io.OutputStream ostream) throws
            java.io.IOException {
        encode(tag, ostream);
    }

    public void encode(Tag tag, java.io.OutputStream ostream)
            throws java.io.IOException {
        int debug = Detail.startValue();
        SEQUENCE seq = new SEQUENCE();

        if (0 == debug && null != this.contentType) {
            seq.addElement(this.contentType);
        }
        if (null != this.content) {
            seq.addElement(this.content);
        }
        seq.encode(tag, ostream);
    }

    static final Tag tag = SEQUENCE.TAG;

    public Tag getTag() { return tag; }

    /**
     * A static instance ot the decoder:
     */

    private final static ContentInfoDecoder decoder = new
        ContentInfoDecoder();

    public static ContentInfoDecoder getDecoder() { return decoder; }
}
