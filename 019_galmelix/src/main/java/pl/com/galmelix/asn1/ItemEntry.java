package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.tb;

/**
 * SEQUENCE of an item and an optional Attribute; when the attribute is absent only the item is
 * encoded.
 */
public class ItemEntry implements j
{
	private bc encoded;  
	private tb item = null;
    private Attribute attribute = null;        
    
    
    // Associated tag
    private static final gc TAG = bc.e;
    private static final ItemDecoder DECODER = new ItemDecoder();

    public ItemEntry(tb item, Attribute attribute) {
    	this.item = item;
    	this.attribute = attribute;
    	
    	this.encoded = new bc();
        this.encoded.a(item);
        this.encoded.a(attribute);
    }
    
    public ItemEntry(tb item) {
    	this.item = item;    	
    	this.encoded = new bc();
        this.encoded.a(item);        
    }

	public tb getItem()
	{
		return item;
	}
	
	/**
	 * Setters do not touch the encoding, which reflects only the constructor arguments.
	 */
	public void setItem(tb item)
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


	public gc a()
	{
		return TAG;
	}


	public void a(OutputStream ostream) throws IOException
	{
		encoded.a(ostream);
	}


	public void a(gc tag, OutputStream ostream) throws IOException
	{
		encoded.a(tag,ostream);
	}

	public static ItemDecoder getDecoder()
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
