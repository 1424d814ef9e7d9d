package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.t;
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.asn1.w;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;

/**
 * Decodes the nine-field Envelope SEQUENCE; the template order must match Envelope.buildSequence.
 */
public class EnvelopeDecoder implements h {
	private yb encoded = new yb();

	public EnvelopeDecoder()
    {
		encoded.a( uc.d() );
		encoded.a( t.a_4() );
		encoded.a( w.a_4() );
    	// Key data and attributes are SEQUENCE OF the same element type that salt uses.
    	encoded.a( new xb( w.a_4() ));
		encoded.a( new xb( w.a_4() ));
		encoded.a( t.a_4() );
		encoded.a( t.a_4() );
		encoded.a( t.a_4() );
		encoded.a(lc.a_4());
    }	
	
	public boolean a(gc tag) {
		return Envelope.sequenceTagValue().equals( tag );
	}

	public j a(InputStream ins) throws InvalidBERException, IOException {
		return a(Envelope.sequenceTagValue(), ins);
	}

	/**
	 * Index positions 0 to 8 follow the template order; the casts fail if the template changes.
	 */
	public j a(gc tag, InputStream ins) throws InvalidBERException, IOException {
		int index;
		bc template = (bc) encoded.a(tag, ins);
		index = 0;
		uc version = (uc) template.a(index++);
		t iv = (t) template.a(index++);
		w salt = (w) template.a(index++);
		bc keyData = (bc) template.a(index++);
		bc attributes = (bc) template.a(index++);
		t iterations = (t) template.a(index++);
		t mac = (t) template.a(index++);
		t checksum = (t) template.a(index++);
		lc label = (lc) template.a(index++);
		
		return new Envelope(version,iv,salt,keyData,attributes,iterations,mac,checksum,label);		
	}
}
