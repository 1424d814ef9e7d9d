package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;
import org.mozilla.jss.asn1.yb;

public class WrappedTemplate implements h {

	private yb template =
			new yb();
	
	public WrappedTemplate() {
		template.a(rb.e());
		template.a(Selection.getTemplate());
	}
	
	@Override
	public boolean a(gc gc) {
		return Wrapped.getTag().equals(gc);
	}
	
	@Override
	public j a(InputStream ins)
			throws InvalidBERException, IOException {
		return a(Wrapped.getTag(), ins);
	}
	
	@Override
	public j a(gc gc, InputStream ins)
			throws InvalidBERException, IOException {

		bc ele = (bc) template.a(gc, ins);
		
		return new Wrapped(
				(rb)ele.a(0),
				(Selection)ele.a(1));
	}
}
