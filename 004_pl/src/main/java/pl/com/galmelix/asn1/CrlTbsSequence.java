package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

/**
 * CrlTbsSequence.
 *
 */
public class CrlTbsSequence implements ASN1Value {

    private OCTET_STRING extensions;
    private SEQUENCE entries;
    private INTEGER nextItem;

    CrlTbsSequence(OCTET_STRING extensions, SEQUENCE entries, INTEGER nextItem) throws IOException {
        this.extensions = extensions;
        this.entries = entries;
        this.nextItem = nextItem;
        this.body = new SEQUENCE();
        if (extensions != null){
            this.body.addElement(new Tag(0), extensions);
        }
        
        if (entries != null){
            this.body.addElement(new Tag(1), entries);
        }
        
        if (nextItem != null){
            this.body.addElement(new Tag(2), nextItem);
        }        
    }

    /**
 * <p>Getter for the field <code>entries</code>.</p>
 *
 * @return a {@link org.mozilla.jss.asn1.SEQUENCE} object.
 */
public SEQUENCE getEntries() {
        return entries;
    }

    /**
     * <p>Setter for the field <code>entries</code>.</p>
     *
     * @param entries a {@link org.mozilla.jss.asn1.SEQUENCE} object.
     */
    public void setEntries(SEQUENCE entries) {
        this.entries = entries;
    }

    /**
     * <p>Getter for the field <code>nextItem</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public INTEGER getNextItem() {
        return nextItem;
    }

    /**
     * <p>Setter for the field <code>nextItem</code>.</p>
     *
     * @param nextItem a {@link org.mozilla.jss.asn1.INTEGER} object.
     */
    public void setNextItem(INTEGER nextItem) {
        this.nextItem = nextItem;
    }

    SEQUENCE body;
    /**
     * <p>Getter for the field <code>extensions</code>.</p>
     *
     * @return a {@link org.mozilla.jss.asn1.OCTET_STRING} object.
     */
    public OCTET_STRING getExtensions() {
        return extensions;
    }

    /**
     * <p>Setter for the field <code>extensions</code>.</p>
     *
     * @param extensions a {@link org.mozilla.jss.asn1.OCTET_STRING} object.
     */
    public void setExtensions(OCTET_STRING extensions) {
        this.extensions = extensions;
    }
    
        private static final Tag sequenceTag = SEQUENCE.TAG;

    /* (non-Javadoc)
     * @see org.mozilla.jss.asn1.ASN1Value#getTag()
     */
    /** {@inheritDoc} */
    @Override
    public Tag getTag() {
        return sequenceTag;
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
        body.encode(tag, ostream);
    }

    /**
     * Constant <code>decoder</code>
     */
    private static final ElementHandler decoder = new ElementHandler();
    
    /**
 * <p>Getter for the field <code>decoder</code>.</p>
 *
 * @return a {@link pl.com.galmelix.asn1.ElementHandler} object.
 */
public static ElementHandler getDecoder() {
       
        return decoder;
    }

    /**
 * <p>main.</p>
 *
 * @param args an array of {@link java.lang.String} objects.
 * @throws java.lang.Exception if any.
 */
public static void main(String[] args) throws Exception {
         }

    /**
 * <p>Getter for the field <code>sequenceTag</code>.</p>
 *
 * @return a {@link org.mozilla.jss.asn1.Tag} object.
 */
static Tag getSequenceTag() {
        return sequenceTag;
    }

 
  
}
