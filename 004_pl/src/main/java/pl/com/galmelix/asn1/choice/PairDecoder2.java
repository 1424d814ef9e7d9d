package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;

public class PairDecoder2 implements h {
	
	private Z registry = new Z();

	public PairDecoder2() {
		registry.b(ValueSequence.getDecoder());
		registry.b(ChoiceValue.getHelper());
	}
	
	public boolean tagMatch(final ah tag)  {
		return Pair.getTag2().equals(tag);
	}
	
	public i decode(final InputStream istream) throws InvalidBERException, IOException {
		return decode(Pair.getTag2(), istream);
	}
	
	public i decode(final ah tag, final InputStream istream) throws InvalidBERException, IOException {
		ac seq = (ac)registry.decode(tag, istream);
		
		i obj = seq.a(0);
		if (obj == null) {
			obj = seq.a(1);
			if (obj == null) {
				return new Pair();
			}
			return new Pair((ChoiceValue)seq.a(1));
		}
		obj = seq.a(1);
		if (obj == null) {
			return new Pair((ValueSequence)seq.a(0));
		} else {
			return new Pair((ValueSequence)seq.a(0),(ChoiceValue)seq.a(1));
		}
		
	}
}
