package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;

public class Wrapped implements j {
	private bc parts = new bc();
	
	private rb label;
	private Selection value;
	
	private static final gc tag = bc.e;
	private static final WrappedTemplate template = 
			new WrappedTemplate();
	
	public Wrapped(rb label,
			Selection value) {
		parts.a(label);
		parts.a(value);

		this.label = label;
		this.value = value;
	}
	
	public rb getLabel() {
		return label;
	}
	
	public Selection getValue() {
		return value;
	}
	
	public static WrappedTemplate getTemplate() {
		return template;
	}
	
	static gc getTag() {
		return tag;
	}
	
	@Override
	public gc a() {
		return tag;
	}

	@Override
	public void a(OutputStream os) throws IOException {
		parts.a(os);
	}

	@Override
	public void a(gc gc, OutputStream os) throws IOException {
		parts.a(gc, os);
	}
}
