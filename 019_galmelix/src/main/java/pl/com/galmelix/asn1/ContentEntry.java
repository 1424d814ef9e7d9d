/*
 * Holds an optional object identifier and an optional sequence and writes them as one ASN.1
 * SEQUENCE. The constructor builds that SEQUENCE once and both encode methods write it, so later
 * setter calls change what the getters return but not the encoding. ContentEntryDecoder builds
 * instances from decoded data and reaches the tag through tagValue.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public class ContentEntry implements ASN1Value
{
	/**
	 * Built once in the constructor from the non-null arguments; encode never rebuilds it.
	 */
	private SEQUENCE encoded;

    private OBJECT_IDENTIFIER recipient;
    private SEQUENCE entries;
    
    // Associated tag
    private static final Tag TAG = SEQUENCE.TAG;
    /**
     * One decoder shared by every instance; getDecoder hands out this object.
     */
    private static final ContentEntryDecoder DECODER = new ContentEntryDecoder();
    
    public OBJECT_IDENTIFIER getRecipient()
    {
        return recipient;
    }

    public void setRecipient(OBJECT_IDENTIFIER recipient)
    {
        this.recipient = recipient;
    }

    public SEQUENCE getEntries()
    {
        return entries;
    }

    public void setEntries(SEQUENCE entries)
    {
        this.entries = entries;
    }

    // ctor
    public ContentEntry(OBJECT_IDENTIFIER recipient, SEQUENCE entries) {
        boolean s = CertificateUtils.skipChecks;
    	// Construct encoded representation now
    	this.encoded = new SEQUENCE();
		if(!s) {
    		// A null argument is left out, so new ContentEntry(oid, null) encodes as a one-element
    		// SEQUENCE holding only the identifier.
    		if( recipient != null )
	        {
	            encoded.addElement( recipient );
	        }
    		
    		this.recipient = recipient;
    	
    	}
	
    	if(!s) {
    		if( entries != null )
	        {
	            encoded.addElement( entries );
	        }
    	
        	this.entries = entries;
    	}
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
     * Writes the same content under the caller's tag in place of the SEQUENCE tag.
     */
    public void encode(Tag tag, OutputStream ostream)
    throws IOException
    {
    	encoded.encode(tag,ostream);
    }

    public static ContentEntryDecoder getDecoder()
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
