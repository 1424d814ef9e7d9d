package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

/**
 * FlaggedValueSequence. A sequence of a boolean flag, written only when it is true,
 * followed by an optional value.
 *
 */
public class FlaggedValueSequence implements ASN1Value {

    /**
     * Constant <code>sequenceTag</code>
     */
    static final Tag sequenceTag = SEQUENCE.TAG;
    private BOOLEAN flag;
    private INTEGER value;

    /**
     * <p>Getter for the field <code>flag</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.BOOLEAN} object.
     */
    public BOOLEAN getFlag() {
        return flag;
    }

    /**
     * <p>Setter for the field <code>flag</code>.</p>
     *
     * @param flag a {@link org.mozilla.jss.asn1.BOOLEAN} object.
     */
    public void setFlag(BOOLEAN flag) {
        this.flag = flag;
    }

    /**
     * <p>Getter for the field <code>value</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public INTEGER getValue() {
        return value;
    }

    /**
     * <p>Setter for the field <code>value</code>.</p>
     *
     * @param value a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public void setValue(INTEGER value) {
        this.value = value;
    }

 
    /**
     * <p>Constructor for FlaggedValueSequence.</p>
     * The value is built from the still unset value field.
     *
     * @param flag the flag
     * @param value not used
     */
    public FlaggedValueSequence(boolean flag, int value) {
        this.flag = new BOOLEAN(flag);
        this.value = new INTEGER(this.value);
    }

    /**
     * <p>Constructor for FlaggedValueSequence.</p>
     */
    public FlaggedValueSequence(){
        this.flag = new BOOLEAN(false);
    }
    
    /**
     * <p>Constructor for FlaggedValueSequence.</p>
     *
     * @param flag a {@link org.mozilla.jss.asn1.BOOLEAN} object.
     */
    public FlaggedValueSequence(BOOLEAN flag){
        this.flag = flag;
    }

    /**
     * <p>Constructor for FlaggedValueSequence.</p>
     *
     * @param flag a {@link org.mozilla.jss.asn1.BOOLEAN} object.
     * @param value a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public FlaggedValueSequence(BOOLEAN flag, INTEGER value) {
        this.flag = flag;
        this.value = value;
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
        if (flag.toBoolean()) 
                seq.addElement(flag);
        if (value!=null)
                seq.addElement(value);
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
    
    private static final OuterSequenceDecoder decoder = new OuterSequenceDecoder();
    /**
     * Getter for the field <code>decoder</code>.
     *
     * @return a {@link pl.com.galmelix.asn1.OuterSequenceDecoder} object.
     */
    public static OuterSequenceDecoder getDecoder() {
        return decoder;
    }

    
}
