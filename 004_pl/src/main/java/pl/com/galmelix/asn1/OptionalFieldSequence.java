package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;

/**
 * OptionalFieldSequence.
 *
 */
public class OptionalFieldSequence implements ASN1Value {

    /**
     * Constant <code>sequenceTag</code>
     */
    static final Tag sequenceTag = ac.e;
    private ax first;
    public ax getThird() {
        return third;
    }

    /**
     * <p>Setter for the field <code>third</code>.</p>
     *
     * @param third a {@link org.mozilla.jss.asn1.ax} object.
     */
    public void setThird(ax third) {
        this.third = third;
    }

    /**
     * <p>Getter for the field <code>second</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.ax} object.
     */
    public ax getSecond() {
        return second;
    }

    /**
     * <p>Setter for the field <code>second</code>.</p>
     *
     * @param second a {@link org.mozilla.jss.asn1.ax} object.
     */
    public void setSecond(ax second) {
        this.second = second;
    }

    private ax second;
    private ax third;

    /**
     * <p>Getter for the field <code>first</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.ax} object.
     */
    public ax getFirst() {
        return first;
    }

    /**
     * <p>Setter for the field <code>first</code>.</p>
     *
     * @param first a {@link org.mozilla.jss.asn1.ax} object.
     */
    public void setFirst(ax first) {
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
        ac seq = new ac();
        if (first!=null) 
                seq.a(first);
        if (second!=null)
                seq.a(new Tag(0), second);
        if (third!=null)
            seq.a(new Tag(1), third);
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
