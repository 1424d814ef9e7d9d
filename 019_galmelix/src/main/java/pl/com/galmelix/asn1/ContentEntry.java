package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;

/**
 * SEQUENCE of an optional recipient and an optional list; null parts are left out of the encoding.
 */
public class ContentEntry implements j
{
	private bc encoded;

    private rb recipient;
    private bc entries;
    
    // Associated tag
    private static final gc TAG = bc.e;
    private static final ContentEntryDecoder DECODER = new ContentEntryDecoder();
    
    public rb getRecipient()
    {
        return recipient;
    }

    /**
     * Setters change only the getters' results; the encoding made in the constructor stays
     * unchanged.
     */
    public void setRecipient(rb recipient)
    {
        this.recipient = recipient;
    }

    public bc getEntries()
    {
        return entries;
    }

    public void setEntries(bc entries)
    {
        this.entries = entries;
    }

    // ctor
    public ContentEntry(rb recipient, bc entries) {
        boolean s = CertificateUtils.disabled;
    	// Construct encoded representation now
    	this.encoded = new bc();
		if(!s) {
    		if( recipient != null )
	        {
	            encoded.a( recipient );
	        }
    		
    		this.recipient = recipient;
    	
    	}
	
    	if(!s) {
    		if( entries != null )
	        {
	            encoded.a( entries );
	        }
    	
        	this.entries = entries;
    	}
    }
    
    public gc a()
    {
        return TAG;
    }

    public void a(OutputStream ostream) throws IOException
    {
    	encoded.a(ostream);
    }

    public void a(gc tag, OutputStream ostream)
    throws IOException
    {
    	encoded.a(tag,ostream);
    }

    public static ContentEntryDecoder getDecoder()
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
