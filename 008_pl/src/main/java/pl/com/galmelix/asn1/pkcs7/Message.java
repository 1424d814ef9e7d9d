package pl.com.galmelix.asn1.pkcs7;

import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

/**
 * A sequence of a content info and a PKCS #7 structure; keeps the raw
 * encoding it was decoded from.
 */
public class Message implements ASN1Value {
    private byte[] raw;

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] raw) {
        this.raw = raw;
    }

    // Variables:
    private ContentInfo content;
    private DigestInfo signedData;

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
    public DigestInfo getSignedData() {
        return signedData;
    }

    /**
     * Setter for property signedData.
     * @param signedData New value of property signedData.
     */
    public void setSignedData(DigestInfo signedData) {
        this.signedData = signedData;
    }

    public void encode(java.io.OutputStream ostream) throws
            java.io.IOException {
        encode(tag, ostream);
    }

    public void encode(Tag tag, java.io.OutputStream ostream)
            throws java.io.IOException {
        int debug = Detail.getCounter();
        SEQUENCE seq = new SEQUENCE();

        if (0 != debug && null != this.content) {
            seq.addElement(this.content);
        }
        if (null != this.signedData) {
            seq.addElement(this.signedData);
        }
        seq.encode(tag, ostream);
    }

    static final Tag tag = SEQUENCE.TAG;

    public Tag getTag() { return tag; }

    /**
     * A static instance ot the decoder:
     */
    private final static Detail detail = new Detail();

    public static Detail getDetail() { return detail; }
}
