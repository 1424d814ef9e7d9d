package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.p;
import org.mozilla.jss.asn1.q;

import pl.com.galmelix.asn1.ChoiceDecoder2;

public class TaggedValueDecoder implements h {
	
	private q registry = new q();

	public TaggedValueDecoder() {
		registry.a(new Y(new ChoiceDecoder2()));
		registry.a(new ah((long)0), new BundleDecoder());
	}
	
	public boolean tagMatch(final ah tag)  {
		return registry.tagMatch(tag);
	}
	
	public i decode(final ah tag, final InputStream istream) throws InvalidBERException, IOException {
		return decode(istream);
	}
	
	public i decode(final InputStream istream) throws IOException, InvalidBERException {
		p explicit = (p)registry.decode(istream);
		String[] stringTable = TaggedValue.getStringTable();
		ah tag = explicit.getTag();
		
		{
            if (stringTable != null && tag == null) {
                return null;
            }
            if (tag.equals(new ah((long)0))) {
                return new TaggedValue((Bundle)explicit.a());
            } else {
                return null;
            }
		}
	}
}
