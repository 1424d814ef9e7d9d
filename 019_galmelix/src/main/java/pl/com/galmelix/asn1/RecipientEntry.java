package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;

/**
 * SEQUENCE of a recipient and its key info; the encoding is fixed at construction, so later state
 * cannot diverge.
 */
public class RecipientEntry implements j
{
    private bc encoded; 
    private rb recipient;
    private e keyInfo;
    
    
    // Associated tag
    private static final gc TAG = bc.e;
    private static final RecipientEntryDecoder DECODER = new RecipientEntryDecoder();
    
    // ctor
    public RecipientEntry(rb recipient, e keyInfo)
    {
        // Construct encoded representation now
    	this.encoded = new bc();
        // The order recipient then keyInfo must match RecipientEntryDecoder, which reads index 0
        // as rb and index 1 as e.
        encoded.a( recipient );
        encoded.a( keyInfo );
        
        this.recipient = recipient;
        this.keyInfo = keyInfo;
    }
    
	public rb getRecipient()
	{
		return this.recipient;
	}

	public e getKeyInfo()
	{
		return this.keyInfo;
	}

	// Public methods
	/**
	 * Return the asn1Tag used to tag this element's encoded value.
	 */
	public gc a()
	{
		return TAG;
	}

	/**
	 * Write this element's encoding onto the provided output stream.
	 */
	public void a(OutputStream ostream) throws IOException
	{

		encoded.a(ostream);
	}

	/**
	 * Writes this value on the specified ostream <b>using the
	 * specified tag instead of the normal DER tag</b>.
	 * @param tag The tag to use.
	 * @param ostream The stream to which to write the BER encoding.
	 */
	public void a(gc tag, OutputStream ostream)
	        throws IOException
	 {
				encoded.a(tag, ostream);
	}
    
	public static RecipientEntryDecoder getDecoder()
	{
		return DECODER;
	}
    
    // Accessor used by the decoder.
    /**
     * Returns the tag for this class.
     */
    static gc tagValue()
    {
        return TAG;
    }
}
