package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class TagTwoDecoder implements h {


	
	@Override
	public boolean a(ai tag) {
		return TagTwoItem.getTag().equals(tag);
	}

	@Override
	public j a(InputStream istream) throws InvalidBERException, IOException {
		return a(TagTwoItem.getTag(), istream);
	}

	@Override
	public j a(ai tag, InputStream istream) throws InvalidBERException,
			IOException {
		return new TagTwoItem();
	}

}
