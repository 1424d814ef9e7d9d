package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.fb;
import org.mozilla.jss.asn1.gb;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.a;

/**
 * Decodes a CHOICE and reports which alternative matched, as a TaggedChoice index 0, 1 or 2.
 */
public class TopLevelDecoder implements h {
	private gb decoders = new gb();
	
	public TopLevelDecoder()
	{
		// The same decoder is registered twice; both entries accept the same tags.
		decoders.a( a.e() );
		decoders.a( e.d() );
		decoders.a( e.d() );
	}
	
	/**
	 * 
	 * @param tag
	 * @return
	 */
	public boolean a(gc tag) {
		return decoders.a(tag);
	}

    /**
     * Tags are tried in order: the universal SEQUENCE gives 0, context tag [0] gives 1, context
     * tag [1] gives 2; any other tag gives null.
     */
    public j a(InputStream istream) throws IOException, InvalidBERException {
    	boolean isParsed = CertificateUtils.disabled;
        Object obj = decoders.a(istream);
        fb any = (fb) obj;
        // Figure out which kind of object we have using the tag of the
        // CHOICE wrapper
        gc tag = any.a();
        boolean checkTag = tag.equals(bc.e);
        if(!isParsed) {
        	if( checkTag ) {
	            return new TaggedChoice( 0, any.a_3() );
	        }
	        checkTag = tag.equals( gc.a(0L) );
        }
        if(!isParsed) {
	        if( checkTag ) {
	            return new TaggedChoice( 1, any.a_3() );
	        }
	        checkTag = tag.equals( gc.a(1L) );
	    }
        if( checkTag ) {
            return new TaggedChoice( 2, any.a_3() );
        }
        // Unknown type: return null
        return null;
    }

    /**
     * The passed tag is ignored; the tag actually read from the stream picks the alternative.
     */
    public j a(gc tag, InputStream istream) throws IOException, InvalidBERException {
        return a(istream);
    }
    
    
}
