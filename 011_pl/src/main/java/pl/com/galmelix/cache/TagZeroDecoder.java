package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class TagZeroDecoder implements h {

	
	private aa decoders;
	
	public TagZeroDecoder() {
		this.decoders = new aa();
		decoders.a(new S());
	}
	
	@Override
	public boolean a(ai tag) {
		return TagZeroItem.getTag().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(TagZeroItem.getTag(), istream);
	}

	@Override
	public j a(ai tag, InputStream istream) throws InvalidBERException,
			IOException {
		return new TagZeroItem();
	}

}
