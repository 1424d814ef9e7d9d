/*
 * Holds one time value, either a UTCTime (kind KIND_FIRST) or a GeneralizedTime (kind
 * KIND_SECOND), and encodes it as that bare value. getValue, getDate, getTag and encode all use
 * the UTCTime when it is set and otherwise the GeneralizedTime.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.UTCTime;

public class EnvelopeChoice implements ASN1Value {
	
	private int kind;
	public static final int KIND_FIRST = 0;
	public static final int KIND_SECOND = 1;
	//time
	private UTCTime firstValue = null;
	private GeneralizedTime secondValue = null;
	
    private static final ChoiceDecoder DECODER = new ChoiceDecoder();
	
    /**
     * The kind decides the cast: new EnvelopeChoice(KIND_SECOND, aGeneralizedTime) sets
     * secondValue. A value whose type does not match its kind throws ClassCastException, and any
     * other kind leaves both values null.
     */
    public EnvelopeChoice(int kind, ASN1Value value){
        boolean check = CertificateUtils.skipChecks;
	    firstValue = null;
        secondValue = null;
    	this.kind = kind;
        int toCheck = this.kind;
        if(!check) {
	    	if( toCheck == KIND_FIRST )
	        {
	            this.firstValue = (UTCTime) value;
	        	if(!check) {
	        		return;
	        	}
	        }
	       
	        toCheck = this.kind;
        }
        if( toCheck == KIND_SECOND )
	    {
	        this.secondValue = (GeneralizedTime) value;
	    }
    }

	public int getKind()
	{
		return this.kind;
	}

	public ASN1Value getValue()
	{
		EnvelopeChoice ec;
		if(!CertificateUtils.skipChecks) {
			if(this.firstValue != null) {
		        return this.firstValue;
		    }
			ec = this;
		}else {
		ec = this;
		}
	    return ec.secondValue;	 
	    
	}
	
	// Public methods
	public void encode(OutputStream ostream)
	    throws IOException
	{
	    ASN1Value value =  this.getValue();
	    value.encode(ostream);
	}
	
	/**
	 * Ignores the given tag and writes the chosen value under its own tag.
	 */
	public void encode(Tag tag, OutputStream ostream)
	    throws IOException
	{
	    this.encode(ostream);
	}

	public static ChoiceDecoder getDecoder() 
    {
        return DECODER;
    }
	
	public Date getDate()
	{
		EnvelopeChoice ec;
		if(!CertificateUtils.skipChecks) {
			if(firstValue != null) {
	        return this.firstValue.toDate();
	        }
			ec = this;
		}else {
		ec = this;
		}
		
		// Throws NullPointerException when neither value is set, as after an unknown kind.
		return ec.secondValue.toDate();	
	}

	public Tag getTag()
	{
	    // Uses the same preference as getValue, so the tag reported here is the one encode
	    // actually writes.
	    if( firstValue != null )
	    {
	        return UTCTime.TAG;
	    }else {
	        return GeneralizedTime.TAG;
	    }
	}
	
}
