/*
 * Decodes a SEQUENCE into an Envelope. The SEQUENCE holds an entry read by RevokedEntry's codec, a
 * CHOICE of three context-tagged alternatives and a GeneralizedTime, then an optional [0] expiry
 * time and an optional [1] list of Extension records. Decoding reads the shared DecodeState.mode
 * first and raises it afterwards when Flags.counter is nonzero, so the mode in effect depends on
 * earlier decodes.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.xml.Flags;

public class MessageTemplate implements ASN1Template {

	SEQUENCE.Template template = new SEQUENCE.Template();
	
	public MessageTemplate() {
		template.addElement(RevokedEntry.getCodec());
		CHOICE.Template extTemplate = CHOICE.getTemplate();
		// new Tag(n) makes context-specific tags, so the three alternatives are told apart by
		// number only.
		extTemplate.addElement(new Tag(0), NULL.getTemplate());
		extTemplate.addElement(new Tag(1), Identifier.getTemplate());
		extTemplate.addElement(new Tag(2), NULL.getTemplate());
		template.addElement(extTemplate);
		template.addElement(GeneralizedTime.getTemplate());
		
		EXPLICIT.Template marker = new EXPLICIT.Template(new Tag(0), GeneralizedTime.getTemplate());
		// An absent optional element leaves a null at its position, which decode checks at
		// positions 3 and 4.
		template.addOptionalElement(marker);
		SEQUENCE.OF_Template attrbSer = new SEQUENCE.OF_Template(Extension.getTemplate());
		EXPLICIT.Template attrib = new EXPLICIT.Template(new Tag(1), attrbSer);
		template.addOptionalElement(attrib);
	}
	
	@Override
	public boolean tagMatch(Tag gc) {
		return Envelope.TAG.equals(gc);
	}
	
	@Override
	public ASN1Value decode(InputStream ins)
			throws InvalidBERException, IOException {
		return decode(Envelope.TAG, ins);
	}
	
	@Override
	public ASN1Value decode(Tag gc, InputStream ins)
			throws InvalidBERException, IOException {
		
		int mode = DecodeState.mode;
		SEQUENCE ele = (SEQUENCE) template.decode(gc, ins);
		
		Envelope env = new Envelope(
				(RevokedEntry)ele.elementAt(0),
				(ANY)((CHOICE)ele.elementAt(1)).getValue(),
				(GeneralizedTime)ele.elementAt(2));
		
		ASN1Value exst = ele.elementAt(3);
		// With mode 0, expiry and records are each set only when present; for example, a SEQUENCE
		// with just the three required elements yields an Envelope with neither.
		if (mode == 0) {
			if (exst != null) {
				exst = ele.elementAt(3);
				env.setExpiry((GeneralizedTime)
						((EXPLICIT)exst).getContent());	
			}
			exst = ele.elementAt(4);
		}
		
		if (mode == 0) {
			if (exst != null) {
				exst = ele.elementAt(4);
				env.setRecords((SEQUENCE)
						((EXPLICIT)exst).getContent());	
			}			
		} else {
			env.setRecords((SEQUENCE)
					((EXPLICIT)exst).getContent());
		}
		
		if (Flags.counter != 0) {
			mode++;
			DecodeState.mode = mode;
		}
		
		return env;
	}
}
