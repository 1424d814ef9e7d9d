/*
 * Groups an optional Pairing and an optional ValueChoice into one ASN.1 SEQUENCE and encodes them
 * in that order, under the universal SEQUENCE tag. The public static enabled flag is state shared
 * across the package: the Labeled, Pairing, Selection and ValueChoice code reads it, and Labeled's
 * constructor flips it.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Holder implements ASN1Value {

	/**
	 * Only the elements a constructor added are encoded, so the no-argument constructor leaves
	 * both getters null and encodes an empty SEQUENCE.
	 */
	private SEQUENCE parts = new SEQUENCE();
	
	private Pairing pairing;
	private ValueChoice choice;
	
	private static final Tag tag = SEQUENCE.TAG;
	private static final ChoiceTemplate template = 
			new ChoiceTemplate();
	
	public static boolean enabled = false;
	
	public Holder() {
	}
	
	public Holder(Pairing pairing,
			ValueChoice valueChoice) {
		parts.addElement(pairing);
		parts.addElement(valueChoice);
		
		this.pairing = pairing;
		this.choice = valueChoice;
	}
	
	public Holder(Pairing pairing) {
		parts.addElement(pairing);
		this.pairing = pairing;
	}
	
	public Holder(ValueChoice choice) {
		parts.addElement(choice);
		this.choice = choice;
	}
	
	public static ChoiceTemplate getTemplate() {
		return template;
	}
	
	public ValueChoice getChoice() {
		return choice;
	}
	
	public Pairing getPairing() {
		return pairing;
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
