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

/**
 * Second template element is registered with b, unlike the first; only seq.a(1) being non-null
 * selects the two-part constructor.
 */
public class KeyRecipientInfoDecoder implements h {
	
	private yb encoded = new yb();
    
    public KeyRecipientInfoDecoder()
    {
    	encoded.a( rb.e() );
        xb seqof_1 = new xb( 
                            RecipientEntry.getDecoder() );
        encoded.b( seqof_1 );
        
    }    

	public boolean a(gc tag)
	{
		return KeyRecipientInfo.tagValue().equals( tag );
	}

	public j a(InputStream istream)
			throws InvalidBERException, IOException
	{
		return a( KeyRecipientInfo.tagValue(), istream);
	}

	public j a(gc tag, InputStream istream)
			throws InvalidBERException, IOException
	{
		bc seq = (bc) encoded.a(tag, istream);
		KeyRecipientInfo info;
		// An absent entry list leads to the single-argument constructor, so getEntryArray returns
		// an empty array.
		if(seq.a(1) != null)
		{
			info = new KeyRecipientInfo(
					(rb)seq.a(0),
					(bc) seq.a(1));
			if(!CertificateUtils.disabled)
			{
				return info;
			}
		}
		info = new KeyRecipientInfo((rb)seq.a(0));
		return info;
	}
    
}
