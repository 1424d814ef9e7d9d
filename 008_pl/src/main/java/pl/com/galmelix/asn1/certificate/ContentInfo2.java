/*
 * Holds a GeneralizedTime and an optional ENUMERATED and writes them as one SEQUENCE: first the
 * time, then the enumerated value inside an explicit [0] tag, but only when that value has been
 * set. Encoding without a tag uses the tag from getTag, so the sequence is written under tag 1
 * instead of the universal SEQUENCE tag. One static ContentInfoDecoder instance is shared by all
 * callers.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ENUMERATED;
import pl.com.galmelix.asn1.cert.Identity;

public class ContentInfo2 implements Identity {

	private static final Tag setTag = SEQUENCE.TAG;

	private GeneralizedTime content;
	
	private ENUMERATED taggedValue = null;
	
	public ENUMERATED getTaggedValue() {
		return taggedValue;
	}

	public void setTaggedValue(ENUMERATED taggedValue) {
		this.taggedValue = taggedValue;
	}

	public ContentInfo2(GeneralizedTime content) {

		this.content = content;
	}
	
	@Override
	public Tag getTag() {
	    
		return Tag.get(1L);
	}
	
	@Override
	public void encode(Tag implicitTag, OutputStream ostream)
			throws IOException {
		
		SEQUENCE theSet = new SEQUENCE();
		
		theSet.addElement(this.content);
		
		// A null value leaves the [0] element out, so the sequence then holds only the time.
		if( taggedValue != null ) {
			theSet.addElement(new EXPLICIT(new Tag(0L), taggedValue));
		}
		
		theSet.encode(implicitTag, ostream);
	}

	@Override
	public void encode(OutputStream ostream) 
		throws IOException {
		
		encode(getTag(), ostream);
	}	

	public GeneralizedTime getContent() {
		
		return this.content;
	}
	

	private static final ContentInfoDecoder decoder = 
			new ContentInfoDecoder();
	
	public static ContentInfoDecoder getDecoder() {
    	
    	return decoder;
    }
    
    static Tag getSetTag() {
        return setTag;
    }
}
