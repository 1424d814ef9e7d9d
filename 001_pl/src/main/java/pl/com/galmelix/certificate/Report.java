/*
 * Pairs a Status with a Pair detail and encodes them as a SEQUENCE in which the detail is wrapped
 * in an explicit [0] tag. ReportDecoder reverses this. toBytes returns the encoding in a single
 * call.
 */
package pl.com.galmelix.certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Report implements ASN1Value {
	
	private Status status = null;
	private Pair detail = null;

	// elements written on encoding
	private SEQUENCE sequence = new SEQUENCE();

	private static final Tag tag = SEQUENCE.TAG;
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
		sequence.addElement(status); 
		this.detail = detail;
		// The detail always goes inside an explicit [0] wrapper, matching the [0] template that
		// ReportDecoder expects.
		sequence.addElement(new EXPLICIT(Tag.get(0L), detail));		
	}
	
	public byte[] toBytes()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			// Any encoding exception is swallowed here. The result then holds only the bytes
			// written before the failure, and may be empty.
			this.encode(baos);
		} catch (Exception e) {
		}
		
		byte[] result = baos.toByteArray();
		
		return result;
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);
	}

	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		sequence.encode(tag, stream);
	}

	public static ReportDecoder getDecoder()
	{
		return decoder;
	}
	
	static Tag tag()
	{
		return tag;
	}
	
}
