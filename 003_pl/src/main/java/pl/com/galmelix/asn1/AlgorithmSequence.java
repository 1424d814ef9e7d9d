package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class AlgorithmSequence 
implements j
{
	private ad elements = new ad();
	private T algorithmId;
	private ad extras;
	private static final ai DEFAULT_TAG;
	
	static { DEFAULT_TAG = ad.e;};
	
	public AlgorithmSequence(T algorithmId, ad extras) {
		elements.a(algorithmId);
		elements.a(extras);
		this.algorithmId = algorithmId;
		this.extras = extras;
		}
	public AlgorithmSequence(T algorithmId) {
		elements.a(algorithmId);
		this.algorithmId = algorithmId;
	}
	public T getAlgorithmId() {
		return algorithmId;
	}
	public ad getExtras() {
		return extras;
	}
	public Extension[] getEntries()
	{
		if(extras == null) return new Extension[0];
		Extension res[] = new Extension[extras.a_4()];
		for(int i=0; i < res.length; i++)
			res[i] = (Extension) extras.a(i);
		return res;
		
	}
	@Override
	public ai a_3()
	{
		return DEFAULT_TAG;
	}
	@Override
	public void a(OutputStream stream) throws IOException {
		elements.a(stream);
	}
	@Override
	public void a(ai tag, OutputStream stream)
			throws IOException {
		elements.a(tag, stream);
	}
	public static AlgorithmSequenceTemplate getTemplate() {
		return TEMPLATE;
	}
	private static final AlgorithmSequenceTemplate TEMPLATE;

	static {
		TEMPLATE = new AlgorithmSequenceTemplate();
	};
	static ai getDefaultTag() {
		return DEFAULT_TAG;
	}
}
