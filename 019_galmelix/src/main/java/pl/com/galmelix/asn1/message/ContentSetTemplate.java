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
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;
import org.mozilla.jss.d.a.f;

/**
 * Decodes an Attribute: a RevokedEntry at position 0, then an optional tag-0 list at position 1.
 */
public class ContentSetTemplate implements h {

	yb builder;

	public ContentSetTemplate() {
		this.builder = new yb();

		this.builder.a(RevokedEntry.getCodec());

		xb seqof = new xb(f.d());
		this.builder.b(new jb(new gc(0L), seqof));
	}

	public boolean a(gc tag) {
		boolean tagsEqual = Attribute.TAG.equals(tag);
		return tagsEqual;
	}

	public j a(InputStream istream) throws InvalidBERException,
			IOException {
		return a(Attribute.TAG, istream);
	}

	public j a(gc implicitTag, InputStream istream)
			throws InvalidBERException, IOException {
		bc seq = (bc) this.builder.a(implicitTag, istream);
		Attribute elem = new Attribute((RevokedEntry) seq.a(0));

		j obj = (j) seq.a(1);
		int mode = DecodeState.mode;
		if (mode == 0) {
			// With mode 0 an absent position 1 returns the Attribute with its empty list from the
			// constructor.
			if (obj != null) {
				obj = (j) seq.a(1);
			} else {
				return elem;
			}
		}
		elem.setItems((bc) ((ib) obj).a_3());

		return elem;
	}

}
