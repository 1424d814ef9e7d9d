package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;

public class TripleRecord implements org.mozilla.jss.asn1.j {

	private aa sequence = new aa();
	private Wrapper2 label;
	private  org.mozilla.jss.asn1.ar firstValue;
	private  org.mozilla.jss.asn1.ar secondValue;
	
	public Wrapper2 getLabel() {
		return label;
	}
	public org.mozilla.jss.asn1.ar getFirstValue() {
		return firstValue;
	}
	public  org.mozilla.jss.asn1.ar getSecondValue() {
		return secondValue;
	}
	public TripleRecord(Wrapper2 label
			, org.mozilla.jss.asn1.ar firstValue
			, org.mozilla.jss.asn1.ar secondValue) {
		super();
		sequence.a(label);
		sequence.a(firstValue);
		sequence.a(secondValue);
		this.label = label;
		this.firstValue = firstValue;
		this.secondValue = secondValue;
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
	private static final TripleRecordDecoder decoder =
	        new TripleRecordDecoder();
	public static TripleRecordDecoder getDecoder() {
	    return decoder;
	}
	static af getTag() {
		return tag;
	}
}
