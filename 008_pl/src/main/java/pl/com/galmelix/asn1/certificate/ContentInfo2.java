package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ay;

public class ContentInfo2 implements TaggedEncodable {

	private static final ah setTag = ac.e;

	private am content;
	
	private ay taggedValue = null;
	
	public ay getTaggedValue() {
		return taggedValue;
	}

	public void setTaggedValue(ay taggedValue) {
		this.taggedValue = taggedValue;
	}

	public ContentInfo2(am content) {

		this.content = content;
	}
	
	@Override
	public ah getTag() {
	    
		// getTag() reports context tag [1], while getSetTag() returns the plain set tag.
		return ah.a(1L);
	}
	
	@Override
	public void encode(ah implicitTag, OutputStream ostream)
			throws IOException {
		
		ac theSet = new ac();
		
		theSet.a(this.content);
		
		// The tagged value is optional and, when present, follows the content inside an explicit
		// [0] wrapper.
		if( taggedValue != null ) {
			theSet.a(new J(new ah(0L), taggedValue));
		}
		
		theSet.encode(implicitTag, ostream);
	}

	@Override
	public void encode(OutputStream ostream) 
		throws IOException {
		
		// Encoding without an explicit tag always uses [1] from getTag(), not the set tag.
		encode(getTag(), ostream);
	}	

	public am getContent() {
		
		return this.content;
	}
	

	private static final ContentInfoDecoder decoder = 
			new ContentInfoDecoder();
	
	public static ContentInfoDecoder getDecoder() {
    	
    	return decoder;
    }
    
    static ah getSetTag() {
        return setTag;
    }
}
