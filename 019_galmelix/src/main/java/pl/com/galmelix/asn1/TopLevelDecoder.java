/*
 * Decodes one value that can be a certificate or an untyped element and reports which alternative
 * it was by wrapping it in a TaggedChoice with an index. decode reads the CHOICE, then maps the
 * tag of the chosen element to that index.
 */
package pl.com.galmelix.asn1;

import pl.com.galmelix.cert.CertificateUtils;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Certificate;

public class TopLevelDecoder implements ASN1Template {
	/**
	 * Lists a Certificate template and two ANY templates; CHOICE.Template decides which of them
	 * decodes a given input.
	 */
	private CHOICE.Template decoders = new CHOICE.Template();
	
	public TopLevelDecoder()
	{
		decoders.addElement( Certificate.getTemplate() );
		decoders.addElement( ANY.getTemplate() );
		decoders.addElement( ANY.getTemplate() );
	}
	
	/**
	 * 
	 * @param tag
	 * @return
	 */
	public boolean tagMatch(Tag tag) {
		return decoders.tagMatch(tag);
	}

    public ASN1Value decode(InputStream istream) throws IOException, InvalidBERException {
    	boolean isParsed = CertificateUtils.skipChecks;
        Object decoded = decoders.decode(istream);
        CHOICE any = (CHOICE) decoded;
        // Figure out which kind of object we have using the tag of the
        // CHOICE wrapper
        Tag tag = any.getTag();
        // The tag picks the index: a SEQUENCE tag gives 0, Tag.get(0) gives 1 and Tag.get(1) gives
        // 2, checked in that order while skipChecks is false.
        boolean checkTag = tag.equals(SEQUENCE.TAG);
        if(!isParsed) {
        	if( checkTag ) {
	            return new TaggedChoice( 0, any.getValue() );
	        }
	        checkTag = tag.equals( Tag.get(0L) );
        }
        if(!isParsed) {
	        if( checkTag ) {
	            return new TaggedChoice( 1, any.getValue() );
	        }
	        checkTag = tag.equals( Tag.get(1L) );
	    }
        // Any other tag falls through to the null return, so callers must handle a null result.
        if( checkTag ) {
            return new TaggedChoice( 2, any.getValue() );
        }
        // Unknown type: return null
        return null;
    }

    /**
     * The given tag is ignored; decoding always goes through the CHOICE in decode(InputStream).
     */
    public ASN1Value decode(Tag tag, InputStream istream) throws IOException, InvalidBERException {
        return decode(istream);
    }
    
    
}
