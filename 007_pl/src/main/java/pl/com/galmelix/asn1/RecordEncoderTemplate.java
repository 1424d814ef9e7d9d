/*
 * Decodes a RecordEncoder from a SEQUENCE of a required GeneralizedTime and an optional [0]
 * ENUMERATED. The time is passed to the RecordEncoder constructor, and the enumerated value, when
 * read, is attached through setPayload. Matching and default decoding use the tag from
 * RecordEncoder.tagValue().
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ENUMERATED;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;

public class RecordEncoderTemplate implements ASN1Template {
	private SEQUENCE.Template template = new SEQUENCE.Template();
	
	public RecordEncoderTemplate() {
		template.addElement(new GeneralizedTime.Template());
		// When the optional [0] element is absent, index 1 of the decoded SEQUENCE holds null.
		template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new ENUMERATED.Template()));
		return;
	}
	
	@Override
	public boolean tagMatch(Tag tag) {
		return RecordEncoder.tagValue().equals(tag);
	}
	
	@Override
	public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
		return decode(RecordEncoder.tagValue(), is);
	}
	
	@Override
	public ASN1Value decode(Tag tag, InputStream is) throws InvalidBERException, IOException {
		SEQUENCE seq = (SEQUENCE) template.decode(tag, is);
		GeneralizedTime oid = (GeneralizedTime) seq.elementAt(0);
		int mode = MessageDecoder.getFlag();
		RecordEncoder record = new RecordEncoder(oid);
		
		if((mode ^ 0) == 0) {
			// With a zero flag an absent [0] returns the record without a payload set.
			if(seq.elementAt(1) == null) return record;
		}
		
		// The payload is the content inside the [0] EXPLICIT wrapper, not the wrapper itself.
		record.setPayload((ENUMERATED) ((EXPLICIT) seq.elementAt(1)).getContent());
		
		return record;
	}
}
