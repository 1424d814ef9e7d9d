package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.fb;
import org.mozilla.jss.asn1.gb;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.s;
import org.mozilla.jss.util.f;

public class SelectionTemplate implements h {

	private gb choices =
			new gb();
	
	public SelectionTemplate() {
		choices.a(s.a_4());
		choices.a(Holder.getTemplate());
	}
	
	@Override
	public boolean a(gc gc) {
		return choices.a(gc);
	}
	
	@Override
	public j a(InputStream ins)
			throws InvalidBERException, IOException {
		
		fb choice = (fb)
				choices.a(ins);
		
		return new Selection(choice.a_3());
	}
	
	@Override
	public j a(gc gc, InputStream ins)
			throws InvalidBERException, IOException {
		
		f.a(a(gc));
		return a(ins);
	}
}
