package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class AlgorithmSequenceTemplate 
	implements h
{
	private aa elements = new aa();

	public AlgorithmSequenceTemplate(){
		elements.a(T.e());
		Z extrasContainer = new Z(Extension.getTemplate());
		elements.b(extrasContainer);
	}

	@Override
	public boolean a(ai tag) {
		return AlgorithmSequence.getDefaultTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(AlgorithmSequence.getDefaultTag(), stream);
	}

	@Override
	public j a(ai tag, InputStream stream)
			throws InvalidBERException, IOException {
		ad seq = (ad) elements.a(tag, stream);
		
		if(seq.a(1) != null)
			return new AlgorithmSequence((T)seq.a(0), (ad)seq.a(1));
		return new AlgorithmSequence((T)seq.a(0));
	}

}
