package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;

/**
 * Wraps one SEQUENCE OF ItemEntry inside an outer SEQUENCE, so the encoding has two nesting
 * levels.
 */
public class EntryList implements j
{
	private bc encoded;
	private bc entries;
	private static final gc TAG = bc.e;
	private static final EntryListDecoder DECODER = new EntryListDecoder();
	
	// ctor
	public EntryList(bc entries) {
	    
	    // Construct encoded representation now
	    this.encoded = new bc();
		encoded.a( entries );

		this.entries = entries;
	}
	
	/**
	 * 
	 * @return
	 */
	public bc getEntries()
	{
		return this.entries;
	}
	
	/**
	 * Changes only what getEntries and getEntryArray return; the stored encoding still holds the
	 * constructor's list.
	 */
	public void setEntries(bc entries)
	{
		this.entries = entries;
	}
	/**
	 * 
	 * @return
	 */
	public ItemEntry[] getEntryArray()
	{
		boolean checkClass = CertificateUtils.disabled;
		// Throws NullPointerException if entries is null; every element must be an ItemEntry.
		ItemEntry[] entry = new ItemEntry[ entries.a_3() ];
		int a = 0;
		if(checkClass) {	
		}else {
		while( a < entry.length)
		{	
			entry[a] = (ItemEntry) this.entries.a(a);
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
	public gc a()
	{
		return TAG;
	}

	/**
	 * Overridden from j.
	 */
	public void a(OutputStream ostream)
		throws IOException
	{
		encoded.a(ostream);
	}
	
	/**
     * Overridden from j.
     */
	public void a(gc tag, OutputStream ostream)
		throws IOException
	{
		encoded.a(tag, ostream);
	}

	public static EntryListDecoder getDecoder()
	{
		return DECODER;
	}
	
	/**
     * Returns the tag for this class.
     */
	// Accessor used by the decoder.
    static gc tagValue()
    {
        return TAG;
    }
}
