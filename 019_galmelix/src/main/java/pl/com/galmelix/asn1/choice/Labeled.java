package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.rb;

import pl.com.galmelix.xml.Flags;

public class Labeled implements j {

	private bc parts;
	
	private rb label;
	private bc values;
	
	private static final gc tag = bc.e;
	private static final LabeledTemplate template = 
			new LabeledTemplate();
	
	public Labeled(rb label,
			bc values) {
		boolean loop = Holder.enabled;
		parts = new bc();
		parts.a(label);
		parts.a(values);
		
		this.label = label;
		this.values = values;
		if (Flags.counter != 0) {
			Holder.enabled = !loop;
		}
	}
	
	public rb getLabel() {
		return label;
	}
	
	public bc getValues() {
		return values;
	}
	
	public Wrapped[] getValueArray() {
		boolean loop = Holder.enabled;
		Wrapped[] values = 
				new Wrapped[this.values.a_3()];
		
		for (int i = 0;
				(i < values.length); i++) {
			if (loop) return values;
			
			values[i] = (Wrapped)
					this.values.a(i);
		}
		
		return values;
	}

	public static LabeledTemplate getTemplate() {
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
