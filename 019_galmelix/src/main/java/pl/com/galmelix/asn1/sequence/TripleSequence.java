package pl.com.galmelix.asn1.sequence;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.mc;
import org.mozilla.jss.asn1.uc;

import pl.com.galmelix.xml.BaseElement;

/**
 * Keeps both the typed parts and a prebuilt SEQUENCE of them, so encoding writes the SEQUENCE
 * built at construction.
 */
public class TripleSequence implements ASN1Value {

	private SEQUENCE value;
	private org.mozilla.jss.d.c.l header;
	private mc payload;
	private uc footer;
	static Tag tag = SEQUENCE.TAG;
	private static TripleSequenceTemplate template = new TripleSequenceTemplate();

	public TripleSequence(org.mozilla.jss.d.c.l header, mc payload, uc footer) {
		// The flag is read once so both branches below see the same value.
		boolean enabled = AlternativeTemplate.enabled;
		this.header = header;
		this.payload = payload;
		this.footer = footer;
		this.value = new SEQUENCE();
		value.addElement(header);
		SEQUENCE seq = value;
		// With the flag clear the order is header, payload, then the footer only if non-null,
		// matching the template, where only the footer is optional.
		if (!enabled) {
			seq.addElement(payload);
			if (footer != null) {
				seq = value;
				seq.addElement(footer);
			}
		} else {
			seq.addElement(footer);
		}
		// A construction with the flag set raises the shared counter by one.
		// TripleOptionalSequence reads that counter.
		if (enabled) {
			BaseElement.count = BaseElement.count + 1;
		}
	}

	public mc getPayload() {
		return payload;
	}

	public org.mozilla.jss.d.c.l getHeader() {
		return header;
	}

	public uc getFooter() {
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
