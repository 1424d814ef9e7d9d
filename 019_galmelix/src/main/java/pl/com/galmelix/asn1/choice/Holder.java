package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;

public class Holder implements j {

	private bc parts = new bc();
	
	private Pairing pairing;
	private ValueChoice choice;
	
	private static final gc tag = bc.e;
	private static final ChoiceTemplate template = 
			new ChoiceTemplate();
	
	public static boolean enabled = false;
	
	public Holder() {
	}
	
	public Holder(Pairing pairing,
			ValueChoice valueChoice) {
		parts.a(pairing);
		parts.a(valueChoice);
		
		this.pairing = pairing;
		this.choice = valueChoice;
	}
	
	public Holder(Pairing pairing) {
		parts.a(pairing);
		this.pairing = pairing;
	}
	
	public Holder(ValueChoice choice) {
		parts.a(choice);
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
	
	static gc getTag() {
		return tag;
	}
	
	@Override
	public gc a() {
		return tag;
	}

	@Override
	public void a(OutputStream os) throws IOException {
		parts.a(os);
	}

	@Override
	public void a(gc gc, OutputStream os) throws IOException {
		parts.a(gc, os);
	}
}
