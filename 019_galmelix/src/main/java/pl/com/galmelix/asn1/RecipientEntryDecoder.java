package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.yb;

public class RecipientEntryDecoder implements h {
	private yb encoded = new yb();

	public RecipientEntryDecoder()
    {
        encoded.a( rb.e() );
        encoded.a(  e.d() );
    }	
	
	 /**
     * Overridden from h.
     */
	public boolean a(gc tag) {
		return RecipientEntry.tagValue().equals( tag );
	}

	/**
     * Overridden from h.
     */
	public j a(InputStream ins) throws InvalidBERException, IOException {
		return a(RecipientEntry.tagValue(), ins);
	}

	public j a(gc tag, InputStream ins) throws InvalidBERException, IOException {
		// Handle seq
		bc seq = (bc) encoded.a(tag, ins);
		
		// Populate return object
		return new RecipientEntry((rb)seq.a(0),
				(e)seq.a(1));
	}
	
	

}
