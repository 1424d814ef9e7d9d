/*
 * Decodes a Message: a fixed SEQUENCE template yields the head, a raw second element, a time value
 * and two optional explicitly tagged parts. The second element is kept as ANY and decoded again by
 * a payload codec chosen from its tag number, and the optional [1] extension list is attached to
 * the Message after construction. Decoding also sets a ValueDecoder configuration when XmlNodeBase
 * has no registry.
 */
package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;
import pl.com.galmelix.xml.XmlNodeBase;

public class MessageCodec implements ASN1Template {

	private SEQUENCE.Template registry;
	
	public MessageCodec() {		
		this.registry = new SEQUENCE.Template();
		this.registry.addElement(new DigestCodec());
		// ANY accepts an element with any tag, which lets the payload type vary; its tag is
		// examined in decode.
		this.registry.addElement(new ANY.Template());
		this.registry.addElement(new GeneralizedTime.Template());
		this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
		this.registry.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new Extension.Template())));
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return Message.getDefaultTag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
		return this.decode(Message.getDefaultTag(), in);
	}

	@Override
	public ASN1Value decode(Tag expliciteTag, InputStream in) throws InvalidBERException, IOException {
		SEQUENCE decoded = (SEQUENCE)this.registry.decode(expliciteTag, in);
		Envelope head = (Envelope)decoded.elementAt(0);
		Encodable meta = null;
		ANY metaField = (ANY)decoded.elementAt(1);
		
		// the tag number of the second element selects the payload type
		if (metaField.getTag().getNum() == 0L) {
			// getEncoded returns the whole element including its tag, so each payload codec is
			// handed the same tag it must match. Tag [0] goes to PayloadCodec, [1] to
			// ContentEncoder's defaults and [2] to LegacyCodec; any other number leaves meta null
			// without an error.
			meta = (PayloadCodec)PayloadCodec.getCodec().a(metaField.getTag(), new ByteArrayInputStream(metaField.getEncoded()));
		} else if (metaField.getTag().getNum() == 1L) {
			meta = (ContentEncoder)ContentEncoder.getDefaults().decode(metaField.getTag(), new ByteArrayInputStream(metaField.getEncoded()));
		} else if (metaField.getTag().getNum() == 2L) {
			meta = (LegacyCodec)LegacyCodec.getCodec().a(metaField.getTag(), new ByteArrayInputStream(metaField.getEncoded()));
		}
		
		GeneralizedTime label2 = (GeneralizedTime)decoded.elementAt(2);
		GeneralizedTime digest = null;
		
		if (decoded.elementAt(3) != null) {
			digest = (GeneralizedTime)((EXPLICIT)decoded.elementAt(3)).getContent();
		}

		Message parsed = new Message(head, meta, label2, digest);
		
		if (decoded.elementAt(4) != null) {
			parsed.setEntries((SEQUENCE)((EXPLICIT)decoded.elementAt(4)).getContent());
		}

		if (XmlNodeBase.getRegistry() == null) {
			ValueDecoder.setConfig(new XmlNodeBase[] {null, null, null, null, null});
		}		
		
		return parsed;
	}
}
