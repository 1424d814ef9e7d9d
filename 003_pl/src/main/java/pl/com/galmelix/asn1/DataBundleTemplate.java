package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.c.d;

public class DataBundleTemplate 
	implements h
{
	private aa elements = new aa();
	public DataBundleTemplate(){
		elements.a(d.c(), new d(new T(ENCODED_ALGORITHM)));
		elements.a(V.d());
		elements.b(Attributes2.getTemplate());
	}

	@Override
	public boolean a(ai tag) {
		return DataBundle.getDefaultTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(DataBundle.getDefaultTag(), stream);
	}

	@Override
	public j a(ai tag, InputStream stream)
			throws InvalidBERException, IOException {
		ad seq = (ad) elements.a(tag, stream);
		return new DataBundle((d)seq.a(0), (V)seq.a(1),(Attributes2)seq.a(2));
	}
	private static final String ENCODED_ALGORITHM;

	static {
		// decodes the obfuscated algorithm string
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int k;
			switch (i % 7) {
			case 0: k = 51; break;
			case 1: k = 114; break;
			case 2: k = 123; break;
			case 3: k = 75; break;
			case 4: k = 108; break;
			case 5: k = 74; break;
			default: k = 19; break;
			}
			chars[i] ^= 32 ^ k;
			i++;
		} while (i < chars.length);
		ENCODED_ALGORITHM = new String(chars).intern();
	}
}
