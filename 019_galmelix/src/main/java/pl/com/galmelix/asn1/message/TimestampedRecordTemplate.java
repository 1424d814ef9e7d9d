package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.jb;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.vc;
import org.mozilla.jss.asn1.yb;

/**
 * Decodes an Identifier: the id at position 0, then an optional tag-0 extras value at position 1.
 */
public class TimestampedRecordTemplate implements h {
	yb builder;
	
	public TimestampedRecordTemplate() {
		super();
		this.builder = new yb();
		this.builder.a(lc.a_4());
		// Tag 0 matches the tag Identifier uses when writing extras.
		jb extra = new jb(new gc(0L),
				 vc.b_3());
		this.builder.b(extra);
	}
	
	
	public boolean a(gc tag) {
		return Identifier.TAG.equals(tag);
	}

	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(Identifier.TAG, istream);
	}

	public j a(gc implicitTag, InputStream istream) throws InvalidBERException, IOException {
		bc seq = (bc) this.builder.a(implicitTag, istream);
		Identifier elem = new Identifier(
				(lc) seq.a(0));
		
		j obj = (j) seq.a(1);
		int mode = DecodeState.mode;
		// With mode 0 an absent extras returns the Identifier with extras left null.
		if (mode == 0) {
			if (obj != null) {
				obj = (j) seq.a(1);
			} else {
				return elem;
			}
		}
		elem.setExtras((vc) ((ib)obj).a_3());
		
		return elem;
	}

}
