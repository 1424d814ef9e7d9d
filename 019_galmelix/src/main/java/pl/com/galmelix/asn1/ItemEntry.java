/*
 * Pairs an OCTET_STRING with an optional Attribute and encodes them as a SEQUENCE built once in
 * the constructor. Setters change what the getters return but not that stored encoding.
 * EntryListDecoder uses the decoder returned by getDecoder for each element of its list.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OCTET_STRING;

public class ItemEntry implements ASN1Value
{
	private SEQUENCE encoded;  
	private OCTET_STRING item = null;
    private Attribute attribute = null;        
    
    
    // Associated tag
    private static final Tag TAG = SEQUENCE.TAG;
    private static final ItemEntryTemplate DECODER = new ItemEntryTemplate();

    public ItemEntry(OCTET_STRING item, Attribute attribute) {
    	this.item = item;
    	this.attribute = attribute;
    	
    	this.encoded = new SEQUENCE();
        this.encoded.addElement(item);
        this.encoded.addElement(attribute);
    }
    
    /**
     * Leaves attribute null, so getAttribute returns null and the encoding is a one-element
     * SEQUENCE holding only the octet string.
     */
    public ItemEntry(OCTET_STRING item) {
    	this.item = item;    	
    	this.encoded = new SEQUENCE();
        this.encoded.addElement(item);        
    }

	public OCTET_STRING getItem()
	{
		return item;
	}
	
	public void setItem(OCTET_STRING item)
	{
		this.item = item;
	}
	
	public Attribute getAttribute()
	{
		return attribute;
	}
	
	public void setAttribute(Attribute attribute)
	{
		this.attribute = attribute;
	}	


	public Tag getTag()
	{
		return TAG;
	}


	public void encode(OutputStream ostream) throws IOException
	{
		encoded.encode(ostream);
	}


	/**
	 * Writes the stored SEQUENCE under the caller's tag instead of the SEQUENCE tag.
	 */
	public void encode(Tag tag, OutputStream ostream) throws IOException
	{
		encoded.encode(tag,ostream);
	}

	public static ItemEntryTemplate getDecoder()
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
