package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.uc;

import pl.com.galmelix.xml.Flags;

public class Pairing implements j {

	private bc parts;
	
	private ValueChoice key;
	private bc values;
	
	private static final gc tag = bc.e;
	private static final PairingTemplate template = 
			new PairingTemplate();
	
	public Pairing(ValueChoice key,
			bc values) {
		boolean loop = Holder.enabled;
		parts = new bc();
		parts.a(key);
		parts.a(values);
		this.key = key;
		this.values = values;
		if (loop) {
			Flags.counter++;
		}
	}
	
	public bc getValues() {
		return values;
	}
	
	public void setValues(bc values) {
		this.values = values;
	}
	
	public ValueChoice getKey() {
		return key;
	}
	
	public void setKey(ValueChoice key) {
		this.key = key;
	}
	
	public uc[] getValueArray() {
		boolean loop = Holder.enabled;
		uc[] values = 
				new uc[this.values.a_3()];
		
		for (int i = 0;
				(i < values.length); i++) {
			if (loop) return values;
			
			values[i] = (uc) this.values.a(i);
		}
		
		return values;
	}
	
	public static PairingTemplate getTemplate() {
		return template;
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
