/*
 * Decodes a SEQUENCE of a GeneralizedTime followed by an optional ENUMERATED in explicit tag [0]
 * into a ContentEncoder. Tag matching and the default tag both come from ContentEncoder, so this
 * codec answers to the same tag as that type.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class TicketCodec implements ASN1Template {
	
	private SEQUENCE.Template registry;
	
	public TicketCodec() {
		this.registry = new SEQUENCE.Template();
		this.registry.addElement(new GeneralizedTime.Template());
		this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ENUMERATED.Template()));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return ContentEncoder.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
		return decode(ContentEncoder.getDefaultTag(), in);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ASN1Value decode(Tag tag, InputStream in) throws InvalidBERException, IOException {
		SEQUENCE decoded;
		
		decoded = (SEQUENCE)registry.decode(tag, in);
		
		GeneralizedTime content = (GeneralizedTime)decoded.elementAt(0);
		// The time is required and passed to the constructor; the optional value is applied
		// afterwards, and setExtra is not called at all when the [0] part is absent.
		ContentEncoder ticket = new ContentEncoder(content);
		
		// optional explicitly tagged [0] part
		if (decoded.elementAt(1) != null) {
			EXPLICIT extra = (EXPLICIT)decoded.elementAt(1);
			ticket.setExtra((ENUMERATED)extra.getContent());
		}
	
		return ticket;
	}	
}
