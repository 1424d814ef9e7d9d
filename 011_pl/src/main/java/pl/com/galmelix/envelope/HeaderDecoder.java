/*
 * Decodes a header record, that is a SEQUENCE of an algorithm-identifier list, an INTEGER and an
 * optional BIT STRING, into a HeaderRecord. The template order in the constructor fixes the
 * element indices that decode reads.
 */
package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;

import pl.com.galmelix.encoding.AlgorithmId;

public class HeaderDecoder implements ASN1Template {

	private SEQUENCE.Template decoders = new SEQUENCE.Template();

	public HeaderDecoder() {
  	// Index 0 is a SEQUENCE OF algorithm identifiers, index 1 the serial INTEGER, and index 2 the
  	// optional issuer BIT STRING.
  	decoders.addElement(new SEQUENCE.OF_Template(AlgorithmId.getDecoder()));
  	decoders.addElement(new INTEGER.Template());
  	decoders.addOptionalElement(new BIT_STRING.Template());
  }

	@Override
	public boolean tagMatch(Tag tag) {
		return HeaderRecord.TAG.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(HeaderRecord.TAG, in);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws IOException, InvalidBERException {
		int[] flags = Tagged.getFlags();
		SEQUENCE sequence = (SEQUENCE)decoders.decode(tag, in);

		BIT_STRING issuer = null;
		// With null flags, the issuer is taken only when present; otherwise it stays null and
		// HeaderRecord leaves it out of its body.
		if (flags != null || null != sequence.elementAt(2)) {
			issuer = (BIT_STRING)sequence.elementAt(2);
		}
		// Indices 0 and 1 are required by the template, so these casts always receive decoded
		// values.
		return new HeaderRecord((SEQUENCE)sequence.elementAt(0), (INTEGER)sequence.elementAt(1), issuer);
	}

}
