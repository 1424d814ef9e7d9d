package pl.com.galmelix.asn1.pkcs7;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.i;

/**
 * A sequence of a content info and a PKCS #7 structure; keeps the raw
 * encoding it was decoded from.
 */
public class Message implements i {
    private byte[] raw;

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    // Variables:
    private ContentInfo content;
    private org.mozilla.jss.pkcs7.c signedData;

    /**
     * Getter for property content.
     * @return Value of property content.
     */
    public ContentInfo getContent() {
        return content;
    }

    /**
     * Setter for property content.
     * @param content New value of property content.
     */
    public void setContent(ContentInfo content) {
        this.content = content;
    }

    /**
     * Getter for property signedData.
     * @return Value of property signedData.
     */
    public org.mozilla.jss.pkcs7.c getSignedData() {
        return signedData;
    }

    /**
     * Setter for property signedData.
     * @param signedData New value of property signedData.
     */
    public void setSignedData(org.mozilla.jss.pkcs7.c signedData) {
        this.signedData = signedData;
    }

    public void encode(java.io.OutputStream ostream) throws
            java.io.IOException {
        encode(tag, ostream);
    }

    public void encode(ah tag, java.io.OutputStream ostream)
            throws java.io.IOException {
        int debug = Detail.getCounter();
        ac seq = new ac();

        if (0 != debug && null != this.content) {
            seq.a(this.content);
        }
        if (null != this.signedData) {
            seq.a(this.signedData);
        }
        seq.encode(tag, ostream);
    }

    static final ah tag = ac.e;

    public ah getTag() { return tag; }

    /**
     * A static instance ot the decoder:
     */
    private final static Detail detail = new Detail();

    public static Detail getDetail() { return detail; }
}
