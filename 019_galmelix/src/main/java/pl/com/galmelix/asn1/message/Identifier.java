package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.ib;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.asn1.vc;

/**
 * Holds an id and an optional extras value; extras starts null.
 */
public class Identifier implements j {
	static final gc TAG = bc.e;
	private lc id;
	private vc extras;

	/**
	 * Decoding is done by TimestampedRecordTemplate.
	 */
	private static final TimestampedRecordTemplate TEMPLATE = new TimestampedRecordTemplate();

	public Identifier(lc id) {
		super();
		this.id = id;
		this.extras = null;
	}

	public void setId(lc id) {
		this.id = id;
	}

	public lc getId() {
		return id;
	}

	public void setExtras(vc extras) {
		this.extras = extras;
	}

	public vc getExtras() {
		return extras;
	}

	public static TimestampedRecordTemplate getTemplate() {
		return TEMPLATE;
	}

	public void a(OutputStream ostream) throws IOException {
		a(TAG, ostream);
	}

	/**
	 * Writes the id, then extras under tag 0 only when extras is set. Output is produced only with
	 * mode 0.
	 */
	public void a(gc tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		bc seq = new bc();
		seq.a(id);

		if (mode == 0) {
			if (extras != null) {
				seq.a(new ib(new gc(0L), extras));
			}

			seq.a(tag, ostream);
		}
	}

	public gc a() {
		return TAG;
	}

}
