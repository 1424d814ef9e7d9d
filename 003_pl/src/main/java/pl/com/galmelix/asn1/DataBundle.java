package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class DataBundle
implements j
{
	private ad sequence;
	private V params = null;
	private Attributes2 extras = null;
	private d oid = new d(new T(ENCODED_OID));
	private static final ai DEFAULT_TAG;
	private static final String ENCODED_OID;
	

	public DataBundle(d algorithmID, V params, Attributes2 extras) {
		this.params = params;
		this.extras = extras;
		this.oid = algorithmID;
		this.sequence = new ad();
		this.sequence.a(algorithmID);
		this.sequence.a(params);
		this.sequence.a(extras);		
	}
	public V getParams() {
		return params;
	}
	public void setParams(V params) {
		this.params = params;
	}
	public Attributes2 getExtras() {
		return extras;
	}
	public void setExtras(Attributes2 extras) {
		this.extras = extras;
	}
	public d getOid() {
		return oid;
	}
	public void setOid(d oid) {
		this.oid = oid;
	}
	@Override
	public ai a_3()
	{
		return DEFAULT_TAG;
	}
	@Override
	public void a(OutputStream stream) throws IOException {
		sequence.a(stream);
	}
	@Override
	public void a(ai tag, OutputStream stream)
			throws IOException {
		sequence.a(tag, stream);
	}
	public static DataBundleTemplate getTemplate() {
		return TEMPLATE;
	}
	private static final DataBundleTemplate TEMPLATE;

	static ai getDefaultTag() {
		return DEFAULT_TAG;
	}
	static {
		// decodes the obfuscated OID string
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int k;
			switch (i % 7) {
			case 0: k = 93; break;
			case 1: k = 91; break;
			case 2: k = 43; break;
			case 3: k = 19; break;
			case 4: k = 99; break;
			case 5: k = 40; break;
			default: k = 18; break;
			}
			chars[i] ^= 37 ^ k;
			i++;
		} while (i < chars.length);
		ENCODED_OID = new String(chars).intern();
		DEFAULT_TAG = ad.e;
		TEMPLATE = new DataBundleTemplate();
	}
}
