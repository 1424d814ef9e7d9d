package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * SEQUENCE of a recipient optionally followed by a list of RecipientEntry; the encoding is fixed
 * at construction.
 */
public class KeyRecipientInfo implements ASN1Value
{
	private SEQUENCE encoded;
	private OBJECT_IDENTIFIER recipient;
	private SEQUENCE entries;

	
	// Associated tag
	private static final Tag TAG = SEQUENCE.TAG;
	// Associated tag decoder
	private static final KeyRecipientInfoDecoder DECODER = new KeyRecipientInfoDecoder();
	
	// ctor
	public KeyRecipientInfo( OBJECT_IDENTIFIER recipient, SEQUENCE entries )
	{
		// Construct encoded representation now
		this.encoded = new SEQUENCE();
		encoded.addElement( recipient );
		encoded.addElement( entries );
		
		this.recipient = recipient;
		this.entries = entries;
	}
	
	/**
	 * With no list, only the recipient is encoded and getEntryList returns null.
	 */
	public KeyRecipientInfo( OBJECT_IDENTIFIER recipient )
	{
		// Construct encoded representation now
		this.encoded = new SEQUENCE();
		encoded.addElement( recipient );
		this.recipient = recipient;
	}
	
	/**
	 * 
	 * @return
	 */
	public OBJECT_IDENTIFIER getRecipient()
	{
		return this.recipient;
	}
	
	/**
	 * 
	 * @return
	 */
	public SEQUENCE getEntryList()
	{
		return this.entries;
	}
	
	/**
     * 
     * @return
     */
	public RecipientEntry[] getEntryArray()
	{
		boolean checkClass = false;
		SEQUENCE entries = this.entries;
	    if(!checkClass) {
		if( entries == null )
		{
			return new RecipientEntry[0];
		}
			entries = this.entries;
	    }
		
		RecipientEntry[] entry = new RecipientEntry[ entries.size() ];
		int a = 0;
		if(checkClass) {			
		}else {
		while( a < entry.length)
		{	
			// Every element must be a RecipientEntry, as the decoder produces.
			entry[a] = (RecipientEntry) this.entries.elementAt(a);
			a++;
			if(checkClass) {
				break;
			}
		}
	}
		return entry;
	}
	
	public Tag getTag()
	{
		return TAG;
	}
	
	/**
	 * Writes the encoding built in the constructor, not the current field values.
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

	public static KeyRecipientInfoDecoder getDecoder()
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
