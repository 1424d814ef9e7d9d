package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.d.c.d;

public class KeyValuePair implements org.mozilla.jss.asn1.j {

	private aa sequence = new aa();
	private d key;
	private T value;
	
	
	
	public KeyValuePair(d key, T value) {
		super();
		sequence.a(key);
		sequence.a(value);
		this.key = key;
		this.value = value;
		
	}
	public d getKey() {
		return key;
	}

	
	
	
	public void setKey(d key) {
		this.key = key;
	}

	
	
	
	public T getValue() {
		return value;
	}

	
	
	
	public void setValue(T value) {
		this.value = value;
	}
	private static final af tag = aa.d;
	
	@Override
	public af a_3() {
		return tag ;
	}

	@Override
	public void a(OutputStream os) throws IOException {
		sequence.a(os);
		
	}

	@Override
	public void a(af tag, OutputStream os) throws IOException {
		sequence.a(tag, os);
		
	}
	private static final KeyValuePairDecoder decoder =
	        new KeyValuePairDecoder();
	public static KeyValuePairDecoder getDecoder() {
	    return decoder;
	}
	static af getTag() {
		return tag;
	}
}
