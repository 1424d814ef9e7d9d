package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.mc;

/**
 * Holds one of two alternatives: kind 0 keeps an mc value, kind 1 keeps an lc value; other kinds
 * keep neither.
 */
public class EnvelopeChoice implements j {
	
	private int kind;
	public static final int KIND_FIRST = 0;
	public static final int KIND_SECOND = 1;
	//time
	private mc firstValue = null;
	private lc secondValue = null;
	
    private static final ChoiceDecoder DECODER = new ChoiceDecoder();
	
    /**
     * The value is cast to the type matching the kind, so a mismatched value throws
     * ClassCastException.
     */
    public EnvelopeChoice(int kind, j value){
        boolean check = CertificateUtils.disabled;
	    firstValue = null;
        secondValue = null;
    	this.kind = kind;
        int toCheck = this.kind;
        if(!check) {
	    	if( toCheck == KIND_FIRST )
	        {
	            this.firstValue = (mc) value;
	        	if(!check) {
	        		return;
	        	}
	        }
	       
	        toCheck = this.kind;
        }
        if( toCheck == KIND_SECOND )
	    {
	        this.secondValue = (lc) value;
	    }
    }

	public int getKind()
	{
		return this.kind;
	}

	/**
	 * Prefers firstValue; returns null if neither alternative is set, and then a(OutputStream)
	 * throws NullPointerException.
	 */
	public j getValue()
	{
		EnvelopeChoice ec;
		if(!CertificateUtils.disabled) {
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
	public void a(OutputStream ostream)
	    throws IOException
	{
	    j value =  this.getValue();
	    value.a(ostream);
	}
	
	/**
	 * The tag argument is ignored; the alternative is written under its own tag.
	 */
	public void a(gc tag, OutputStream ostream)
	    throws IOException
	{
	    this.a(ostream);
	}

	public static ChoiceDecoder getDecoder() 
    {
        return DECODER;
    }
	
	public Date getDate()
	{
		EnvelopeChoice ec;
		if(!CertificateUtils.disabled) {
			if(firstValue != null) {
	        return this.firstValue.a_3();
	        }
			ec = this;
		}else {
		ec = this;
		}
		
		// Throws NullPointerException if the kind was neither 0 nor 1.
		return ec.secondValue.a_3();	
	}

	/**
	 * Reports the lc tag whenever firstValue is null, including when neither value is set.
	 */
	public gc a()
	{
	    if( firstValue != null )
	    {
	        return mc.c;
	    }else {
	        return lc.c;
	    }
	}
	
}
