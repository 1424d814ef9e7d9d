package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * SEQUENCE of a recipient and its key info; the encoding is fixed at construction, so later state
 * cannot diverge.
 */
public class RecipientEntry implements ASN1Value
{
    private SEQUENCE encoded; 
    private OBJECT_IDENTIFIER recipient;
    private ANY keyInfo;
    
    
    // Associated tag
    private static final Tag TAG = SEQUENCE.TAG;
    private static final RecipientEntryDecoder DECODER = new RecipientEntryDecoder();
    
    // ctor
    public RecipientEntry(OBJECT_IDENTIFIER recipient, ANY keyInfo)
    {
        // Construct encoded representation now
    	this.encoded = new SEQUENCE();
        // The order recipient then keyInfo must match RecipientEntryDecoder, which reads index 0
        // as rb and index 1 as e.
        encoded.addElement( recipient );
        encoded.addElement( keyInfo );
        
        this.recipient = recipient;
        this.keyInfo = keyInfo;
    }
    
	public OBJECT_IDENTIFIER getRecipient()
	{
		return this.recipient;
	}

	public ANY getKeyInfo()
	{
		return this.keyInfo;
	}

	// Public methods
	/**
	 * Return the asn1Tag used to tag this element's encoded value.
	 */
	public Tag getTag()
	{
		return TAG;
	}

	/**
	 * Write this element's encoding onto the provided output stream.
	 */
	public void encode(OutputStream ostream) throws IOException
	{

		encoded.encode(ostream);
	}

	/**
	 * Writes this value on the specified ostream <b>using the
	 * specified tag instead of the normal DER tag</b>.
	 * @param tag The tag to use.
	 * @param ostream The stream to which to write the BER encoding.
	 */
	public void encode(Tag tag, OutputStream ostream)
	        throws IOException
	 {
				encoded.encode(tag, ostream);
	}
    
	public static RecipientEntryDecoder getDecoder()
	{
		return DECODER;
	}
    
    // Accessor used by the decoder.
    /**
     * Returns the tag for this class.
     */
    static Tag tagValue()
    {
        return TAG;
    }
}
