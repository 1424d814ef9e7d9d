package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;

public class ContentEntryDecoder implements h {
	
	private yb encoded = new yb();
    
    public ContentEntryDecoder()
    {
    	// Both elements are registered with b; the result is passed straight to ContentEntry,
    	// which accepts nulls.
    	encoded.b( rb.e() );
    	encoded.b(new xb(ContentItem.getDecoder()));
    }    

	public boolean a(gc tag)
	{
		return ContentEntry.tagValue().equals( tag );
	}

	public j a(InputStream istream)
			throws InvalidBERException, IOException
	{
		return a( ContentEntry.tagValue(), istream);
	}

	public j a(gc tag, InputStream istream)
			throws InvalidBERException, IOException
	{
		bc seq = (bc) encoded.a(tag, istream);
		// Element 0 is the recipient, element 1 the list of ContentItem values.
		return new ContentEntry(
				(rb)seq.a(0),
				(bc) seq.a(1));
	}
}
