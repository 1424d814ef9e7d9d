package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;

/**
 * Encodes a sequence of the body and, when set, the extra value explicitly tagged [0]
 *
 */
public class CertificateEncoder implements pl.com.galmelix.asn1.Item {


    private static final TagDecoder empty = new TagDecoder();

    public ENUMERATED getExtra() {
        return extra;
    }

    public void setExtra(ENUMERATED extra) {
        this.extra = extra;
    }

        private ENUMERATED extra;

    private static final Tag sequenceTag = SEQUENCE.TAG;

    private GeneralizedTime body;

    
    




    /**
     * Constructs the object
     */
    public CertificateEncoder(GeneralizedTime body) {
        this.body=body;
    }
    @Override
    public Tag getTag() {
        return Tag.get(1L);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        SEQUENCE content = new SEQUENCE();
        content.addElement(body);
        if (extra!=null) content.addElement(new EXPLICIT(new Tag(0L), extra));
        content.encode(tag, out);
    }

    @Override
    public void encode(OutputStream out) throws IOException {
        encode(getTag(), out);
    }

    /**
     * Returns the object body
     * @return the body
     */
    public GeneralizedTime getBody() {
        return body;
    }

    /**
     * Returns the shared default instance for this type
     * @return the shared instance
     */
    public static TagDecoder getEmpty() {
        return empty;
    }


    static Tag getSequenceTag() {
        return sequenceTag;
    }
}
