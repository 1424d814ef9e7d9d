/*
 * Wraps a SEQUENCE of ItemEntry values in an outer SEQUENCE, so it encodes as SEQUENCE { SEQUENCE
 * OF ItemEntry }, the layout EntryListDecoder reads back by taking element 0. The outer SEQUENCE
 * is built once in the constructor, so setEntries changes what getEntries and getEntryArray see
 * but not what encode writes.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class EntryList implements ASN1Value
{
	private SEQUENCE encoded;
	private SEQUENCE entries;
	private static final Tag TAG = SEQUENCE.TAG;
	private static final EntryListDecoder DECODER = new EntryListDecoder();
	
	// ctor
	public EntryList(SEQUENCE entries) {
	    
	    // Construct encoded representation now
	    this.encoded = new SEQUENCE();
		// This nesting gives the encoding its two SEQUENCE levels.
		encoded.addElement( entries );

		this.entries = entries;
	}
	
	/**
	 * 
	 * @return
	 */
	public SEQUENCE getEntries()
	{
		return this.entries;
	}
	
	public void setEntries(SEQUENCE entries)
	{
		this.entries = entries;
	}
	/**
	 * 
	 * @return
	 */
	public ItemEntry[] getEntryArray()
	{
		boolean checkClass = CertificateUtils.skipChecks;
		// Throws NullPointerException if entries is null; with two entries the array has length 2
		// and slots 0 and 1 are filled in order.
		ItemEntry[] entry = new ItemEntry[ entries.size() ];
		int a = 0;
		if(checkClass) {	
		}else {
		while( a < entry.length)
		{	
			// Each element must be an ItemEntry, as the decoder's SEQUENCE OF ItemEntry template
			// yields, or this cast fails.
			entry[a] = (ItemEntry) this.entries.elementAt(a);
			a++;
			if(checkClass) {
				break;
			}	
		}
	}
		return entry;
	}
	
	/**
     * Overridden from j.
     */
	public Tag getTag()
	{
		return TAG;
	}

	/**
	 * Overridden from j.
	 */
	public void encode(OutputStream ostream)
		throws IOException
	{
		encoded.encode(ostream);
	}
	
	/**
     * Overridden from j.
     */
	public void encode(Tag tag, OutputStream ostream)
		throws IOException
	{
		encoded.encode(tag, ostream);
	}

	public static EntryListDecoder getDecoder()
	{
		return DECODER;
	}
	
	/**
     * Returns the tag for this class.
     */
	// Accessor used by the decoder.
    static Tag tagValue()
    {
        return TAG;
    }
}
