/*
 * Encodes a Name and a UTCTime followed by an optional INTEGER as a SEQUENCE, keeping each part
 * for its getter. Constructing one while AlternativeTemplate.enabled is true increments
 * BaseElement.count, the counter TripleOptionalSequence checks before it inverts that flag.
 */
package pl.com.galmelix.asn1.sequence;

import org.mozilla.jss.pkix.primitive.Name;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.xml.BaseElement;

public class TripleSequence implements ASN1Value {

	private SEQUENCE value;
	private Name header;
	private UTCTime payload;
	private INTEGER footer;
	static Tag tag = SEQUENCE.TAG;
	private static TripleSequenceTemplate template = new TripleSequenceTemplate();

	public TripleSequence(Name header, UTCTime payload, INTEGER footer) {
		boolean enabled = AlternativeTemplate.enabled;
		this.header = header;
		this.payload = payload;
		this.footer = footer;
		this.value = new SEQUENCE();
		value.addElement(header);
		SEQUENCE seq = value;
		// Both branches add the header, then the payload, then the footer only when it is
		// non-null, so the flag does not change the encoding. For example, a null footer gives a
		// two-element SEQUENCE.
		if (!enabled) {
			seq.addElement(payload);
			if (footer != null) {
				seq = value;
				seq.addElement(footer);
			}
		} else {
			seq.addElement(payload);
			if (footer != null) {
				seq.addElement(footer);
			}
		}
		if (enabled) {
			// Counts only the constructions made while the flag was true on entry.
			BaseElement.count = BaseElement.count + 1;
		}
	}

	public UTCTime getPayload() {
		return payload;
	}

	public Name getHeader() {
		return header;
	}

	public INTEGER getFooter() {
		return footer;
	}

	public Tag getTag() {
		return tag;
	}

	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}

	public void encode(Tag tag, OutputStream stream) throws IOException {
		value.encode(tag, stream);
	}

	public static TripleSequenceTemplate getTemplate() {
		return template;
	}

}
