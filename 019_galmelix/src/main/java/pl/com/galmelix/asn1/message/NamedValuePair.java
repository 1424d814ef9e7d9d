package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.tb;

/**
 * Name followed by value. Null fields are passed to the writer unchanged.
 */
public class NamedValuePair implements j {
	static final gc TAG = bc.e;
	private rb name;
	private tb value;
	private static final NamedValuePairTemplate TEMPLATE = new NamedValuePairTemplate();

	public NamedValuePair(rb name, tb value) {
		super();
		this.name = name;
		this.value = value;
	}

	public void setName(rb name) {
		this.name = name;
	}

	public rb getName() {
		return this.name;
	}

	public void setValue(tb value) {
		this.value = value;
	}

	public tb getValue() {
		return this.value;
	}

	public void a(OutputStream ostream) throws IOException {
		a(TAG, ostream);
	}

	/**
	 * Name must precede value: NamedValuePairTemplate reads position 0 as the name and position 1
	 * as the value.
	 */
	public void a(gc tag, OutputStream ostream) throws IOException {
		bc seq = new bc();
		seq.a(this.name);
		seq.a(this.value);
		seq.a(tag, ostream);
	}

	public gc a() {
		return TAG;
	}

	public static NamedValuePairTemplate getTemplate() {
		return TEMPLATE;
	}
}
