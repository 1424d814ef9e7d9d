package pl.com.galmelix.certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

public class Report implements j {
	
	private Status status = null;
	private Pair detail = null;

	// elements written on encoding
	private aa sequence = new aa();

	private static final af tag = aa.d;
	private static final ReportDecoder decoder = new ReportDecoder();

		
	public Status getStatus() {
		return this.status;
	}

	public Pair getDetail() {
		return this.detail;
	}

	public Report(Status status, Pair detail)
	{
		this.status = status;
		sequence.a(status); 
		this.detail = detail;
		sequence.a(new J(af.a(0L), detail));		
	}
	
	public byte[] toBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			this.a(baos);
		} catch (Exception e) {
		}
		
		byte[] result = baos.toByteArray();
		
		return result;
	}

	@Override
	public af a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream stream) throws IOException {
		a(tag, stream);
	}

	@Override
	public void a(af tag, OutputStream stream) throws IOException {
		sequence.a(tag, stream);
	}

	public static ReportDecoder getDecoder()
	{
		return decoder;
	}
	
	static af getTag()
	{
		return tag;
	}
	
}
