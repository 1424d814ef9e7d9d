package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

/**
 * OptionalFieldSequence.
 *
 */
public class OptionalFieldSequence implements ASN1Value {

    /**
     * Constant <code>sequenceTag</code>
     */
    static final Tag sequenceTag = SEQUENCE.TAG;
    private INTEGER first;
    public INTEGER getThird() {
        return third;
    }

    /**
     * <p>Setter for the field <code>third</code>.</p>
     *
     * @param third a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public void setThird(INTEGER third) {
        this.third = third;
    }

    /**
     * <p>Getter for the field <code>second</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public INTEGER getSecond() {
        return second;
    }

    /**
     * <p>Setter for the field <code>second</code>.</p>
     *
     * @param second a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public void setSecond(INTEGER second) {
        this.second = second;
    }

    private INTEGER second;
    private INTEGER third;

    /**
     * <p>Getter for the field <code>first</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public INTEGER getFirst() {
        return first;
    }

    /**
     * <p>Setter for the field <code>first</code>.</p>
     *
     * @param first a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public void setFirst(INTEGER first) {
        this.first = first;
    }

 
    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Value#encode(java.io.OutputStream)
     */
    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(sequenceTag, ostream);
    }
    
    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Value#encode(org.mozilla.jss.asn1.Tag, java.io.OutputStream)
     */
    @Override
    public void encode(Tag tag, OutputStream ostream) throws IOException{
        SEQUENCE seq = new SEQUENCE();
        if (first!=null) 
                seq.addElement(first);
        if (second!=null)
                seq.addElement(new Tag(0), second);
        if (third!=null)
            seq.addElement(new Tag(1), third);
        seq.encode(tag, ostream);
    }

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Value#getTag()
     */
    /** {@inheritDoc} */
    @Override
    public Tag getTag() {
        return sequenceTag;
    }
    
    private static final StructDecoder decoder = new StructDecoder();
    /**
     * Getter for the field <code>decoder</code>.
     *
     * @return a {@link pl.com.galmelix.asn1.StructDecoder} object.
     */
    public static StructDecoder getDecoder() {
        return decoder;
    }

    
}
