package pl.com.galmelix.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.ic;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.d.c.b;

public class NamedValue implements j {
	private dc contents;
	private b name;
	private vb value;
	private static final ic tag;
	private static final NamedValueDecoder holder;

	static {
                tag = dc.e;
		holder = 
                    new NamedValueDecoder();
	}

	public NamedValue(b name, vb value) {
		contents = new dc();
		contents.a(name);
		contents.a(value);
		this.name = name;
		this.value = value;
	}

	public b getName() {
		return name;
	}

	public void setName(b name) {
		this.name = name;
	}

	public vb getValue() {
		return value;
	}

	public void setValue(vb value) {
		this.value = value;
	}

	public ic a_3() {
		return tag;
	}

	public void a(OutputStream outs) throws IOException {
		contents.a(outs);
	}

	public void a(ic tag, OutputStream outs)
			throws IOException {
		contents.a(tag, outs);
	}

	public static NamedValueDecoder getHolder() {
		return holder;
	}

	static ic getTag() {
		return tag;
	}
    
}
