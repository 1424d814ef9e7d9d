/*
 * Binds an OBJECT_IDENTIFIER label to a SEQUENCE of Wrapped entries and encodes the two as a
 * SEQUENCE; LabeledTemplate builds instances while decoding, so every decoded Labeled passes
 * through this constructor.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.xml.Flags;

public class Labeled implements ASN1Value {

	private SEQUENCE parts;
	
	private OBJECT_IDENTIFIER label;
	private SEQUENCE values;
	
	private static final Tag tag = SEQUENCE.TAG;
	private static final LabeledTemplate template = 
			new LabeledTemplate();
	
	public Labeled(OBJECT_IDENTIFIER label,
			SEQUENCE values) {
		boolean loop = Holder.enabled;
		parts = new SEQUENCE();
		parts.addElement(label);
		parts.addElement(values);
		
		this.label = label;
		this.values = values;
		// While Flags.counter is nonzero, each construction inverts Holder.enabled, so two
		// constructions in a row restore its earlier value.
		if (Flags.counter != 0) {
			Holder.enabled = !loop;
		}
	}
	
	public OBJECT_IDENTIFIER getLabel() {
		return label;
	}
	
	public SEQUENCE getValues() {
		return values;
	}
	
	/**
	 * Each element is cast to Wrapped, and an element of another type raises ClassCastException.
	 * If Holder.enabled is true on entry, the array is returned with every slot null.
	 */
	public Wrapped[] getValueArray() {
		boolean loop = Holder.enabled;
		Wrapped[] values = 
				new Wrapped[this.values.size()];
		
		for (int i = 0;
				(i < values.length); i++) {
			if (loop) return values;
			
			values[i] = (Wrapped)
					this.values.elementAt(i);
		}
		
		return values;
	}

	public static LabeledTemplate getTemplate() {
		return template;
	}
	
	static Tag tagValue() {
		return tag;
	}
	
	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		parts.encode(os);
	}

	@Override
	public void encode(Tag gc, OutputStream os) throws IOException {
		parts.encode(gc, os);
	}
}
