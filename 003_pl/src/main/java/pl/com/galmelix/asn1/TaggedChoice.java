package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.a;
import pl.com.galmelix.asn1.tagged.PublicKeyData;

public class TaggedChoice 
implements j
{
	private int tag;
	public static final int ALGORITHM_TAG = 0;
	public static final int BODY_TAG = 1;
	public static final int INFO_TAG = 2;
	private a algorithm;
	private e body;
	private PublicKeyData info;
	private static final ai DEFAULT_TAG;
	
	static { DEFAULT_TAG = ad.e;};
	
	@Override
	public ai a_3()
	{
		switch(tag)
		{
		case 0:
			return ad.e;
		case 1:
			return new ai(0L);
		case 2:
			return new ai(1L);
		}
		return DEFAULT_TAG;
	}

	public TaggedChoice(int tag, j selector)
	{
		this.tag = tag;
		if(tag == 0)
		{
			this.algorithm = (a) selector;
		}
		else if(tag == 1)
		{
			this.body = (e) selector;
		}
		else if(tag == 2)
		{
			this.info = (PublicKeyData) selector;
		}
	}
	
	public int getTag()
	{
		return tag;
	}
	
	@Override
	public void a(OutputStream stream) throws IOException {
		if(tag == 0)
			algorithm.a(stream);
		if(tag == 1)
			body.a(new ai(0L), stream);
		if(tag == 2)
			info.a(new ai(1L), stream);
	}

	@Override
	public void a(ai tag, OutputStream stream)
			throws IOException {
		a(stream);		
	}
	
	public static TaggedChoiceTemplate getTemplate() {
		return TEMPLATE;
	}

	private static final TaggedChoiceTemplate TEMPLATE;

	static {
		TEMPLATE = new TaggedChoiceTemplate();
	}	
	public static void main(String args[]) throws Exception
	{

	}
	/**
	 * @return the info
	 */
	public PublicKeyData getInfo() {
		return info;
	}
	/**
	 * @return the algorithm
	 */
	public a getAlgorithm() {
		return algorithm;
	}
	/**
	 * @return the body
	 */
	public e getBody() {
		return body;
	}
}
