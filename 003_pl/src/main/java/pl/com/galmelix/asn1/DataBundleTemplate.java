/*
 * Decodes a DataBundle from a SEQUENCE of an algorithm identifier, an octet string and an optional
 * pair sequence, matching only the universal SEQUENCE tag. The element layout is fixed in the
 * constructor, and decode maps the three decoded slots straight onto DataBundle's constructor.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

public class DataBundleTemplate 
	implements ASN1Template
{
	private SEQUENCE.Template elements = new SEQUENCE.Template();
	public DataBundleTemplate(){
		// The second argument is the default value, supplied when the algorithm identifier is
		// absent from the input; it reads ENCODED_ALGORITHM, which static initialization sets
		// before any instance is built.
		elements.addElement(AlgorithmIdentifier.getTemplate(), new AlgorithmIdentifier(new OBJECT_IDENTIFIER(ENCODED_ALGORITHM)));
		elements.addElement(OCTET_STRING.getTemplate());
		// Optional last element; when it is missing, slot 2 decodes as null and the resulting
		// DataBundle has null extras.
		elements.addOptionalElement(PairSequence.getHelper());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return DataBundle.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(DataBundle.getDefaultTag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream)
			throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) elements.decode(tag, stream);
		// Slot order follows the addElement calls in the constructor, so reordering one without
		// the other breaks these casts.
		return new DataBundle((AlgorithmIdentifier)seq.elementAt(0), (OCTET_STRING)seq.elementAt(1),(PairSequence)seq.elementAt(2));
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
