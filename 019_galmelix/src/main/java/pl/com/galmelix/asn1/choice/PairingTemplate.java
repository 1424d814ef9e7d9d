package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.uc;
import org.mozilla.jss.asn1.xb;
import org.mozilla.jss.asn1.yb;

public class PairingTemplate implements h {

	private yb template =
			new yb();
	
	public PairingTemplate() {
		template.a(ValueChoice.getTemplate());
		xb valueSet = new xb(uc.d());
		template.a(valueSet);
	}
	
	@Override
	public boolean a(gc gc) {
		return Pairing.getTag().equals(gc);
	}
	
	@Override
	public j a(InputStream ins)
			throws InvalidBERException, IOException {
		return a(Pairing.getTag(), ins);
	}
	
	@Override
	public j a(gc gc, InputStream ins)
			throws InvalidBERException, IOException {

		bc ele = (bc) template.a(gc, ins);
		
		return new Pairing(
				(ValueChoice)ele.a(0),
				(bc)ele.a(1));
	}
}
