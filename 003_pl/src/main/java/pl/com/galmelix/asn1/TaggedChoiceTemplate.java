package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.d.a.a;
import pl.com.galmelix.asn1.tagged.PublicKeyData;

public class TaggedChoiceTemplate 
	implements h
{
	private r template = new r();
	public TaggedChoiceTemplate() {
		template.a(a.f());
		template.a(new org.mozilla.jss.asn1.ai(0L), e.d());
		template.a(new org.mozilla.jss.asn1.ai(1L), PublicKeyData.getTemplate());
	}
	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		return template.a(tag);
	}

	@Override
	public j a(InputStream stream)
			throws IOException, InvalidBERException {
		q c = (q) template.a(stream);
		if(c.a_3().equals(ad.e)) 
			return new TaggedChoice(TaggedChoice.ALGORITHM_TAG, c.a_4());
		else
			if(c.a_3().equals(ai.a(0L)))
				return new TaggedChoice(TaggedChoice.BODY_TAG, c.a_4());
			else
				if (c.a_3().equals(ai.a(1L)))
					return new TaggedChoice(TaggedChoice.INFO_TAG, c.a_4());
				else
					return null;
	}

	@Override
	public j a(org.mozilla.jss.asn1.ai tag, InputStream stream)
			throws IOException, InvalidBERException {
		return a(stream);
	}

}
