package pl.com.galmelix.asn1.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.util.Assert;

/**
 * WrapperChoiceDecoder for decoding instances of <code>WrapperChoice</code> type.
 *
 */
public class WrapperChoiceDecoder implements ASN1Template {

	/**
	 * Tag registry used for decoding purposes
	 */
	private CHOICE.Template registry;

	/**
	 * Constructs WrapperChoiceDecoder
	 */
	public WrapperChoiceDecoder() {
		registry = new CHOICE.Template();
		registry.addElement(IA5String.getTemplate());
		registry.addElement(Envelope.getDecoder());
	}

	/**
	 * Checks if specified <code>ai</code> is one of allowed types, i.e.
	 * registered in decoder.
	 * @param tag <code>ai</code> to check
	 * @return true if <code>ai</code> is one of allowed types and false
	 * otherwise
	 */
	@Override
	public boolean tagMatch(Tag tag) {
		return registry.tagMatch(tag);
	}

	/**
	 * Decodes <code>WrapperChoice</code> element from the specified stream
	 * @param istream <code>WrapperChoice</code> data source
	 * @return decoded <code>WrapperChoice</code> object
	 */
	@Override
	public ASN1Value decode(InputStream istream) throws InvalidBERException,	IOException {
		// decode contents to q
		CHOICE q1 = (CHOICE)registry.decode(istream);
		return new WrapperChoice(q1.getValue());
	}

	/**
	 * Decodes <code>WrapperChoice</code> from specified stream
	 * @param tag Tag that must be one of the allowed types
	 * @param istream <code>WrapperChoice</code> data source
	 * @return decoded <code>WrapperChoice</code> object
	 */
	@Override
	public ASN1Value decode(Tag tag, InputStream istream) throws InvalidBERException,
			IOException {
		//decode
		Assert._assert(tagMatch(tag));
		return decode(istream);

	}

}
