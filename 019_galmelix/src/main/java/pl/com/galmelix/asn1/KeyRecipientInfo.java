package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;

/**
 * SEQUENCE of a recipient optionally followed by a list of RecipientEntry; the encoding is fixed
 * at construction.
 */
public class KeyRecipientInfo implements j
{
	private bc encoded;
	private rb recipient;
	private bc entries;

	
	// Associated tag
	private static final gc TAG = bc.e;
	// Associated tag decoder
	private static final KeyRecipientInfoDecoder DECODER = new KeyRecipientInfoDecoder();
	
	// ctor
	public KeyRecipientInfo( rb recipient, bc entries )
	{
		// Construct encoded representation now
		this.encoded = new bc();
		encoded.a( recipient );
		encoded.a( entries );
		
		this.recipient = recipient;
		this.entries = entries;
	}
	
	/**
	 * With no list, only the recipient is encoded and getEntryList returns null.
	 */
	public KeyRecipientInfo( rb recipient )
	{
		// Construct encoded representation now
		this.encoded = new bc();
		encoded.a( recipient );
		this.recipient = recipient;
	}
	
	/**
	 * 
	 * @return
	 */
	public rb getRecipient()
	{
		return this.recipient;
	}
	
	/**
	 * 
	 * @return
	 */
	public bc getEntryList()
	{
		return this.entries;
	}
	
	/**
     * 
     * @return
     */
	public RecipientEntry[] getEntryArray()
	{
		boolean checkClass = CertificateUtils.disabled;
		bc entries = this.entries;
	    if(!checkClass) {
		if( entries == null )
		{
			return new RecipientEntry[0];
		}
			entries = this.entries;
	    }
		
		RecipientEntry[] entry = new RecipientEntry[ entries.a_3() ];
		int a = 0;
		if(checkClass) {			
		}else {
		while( a < entry.length)
		{	
			// Every element must be a RecipientEntry, as the decoder produces.
			entry[a] = (RecipientEntry) this.entries.a(a);
			a++;
			if(checkClass) {
				break;
			}
		}
	}
		return entry;
	}
	
	public gc a()
	{
		return TAG;
	}
	
	/**
	 * Writes the encoding built in the constructor, not the current field values.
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

	public static KeyRecipientInfoDecoder getDecoder()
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
