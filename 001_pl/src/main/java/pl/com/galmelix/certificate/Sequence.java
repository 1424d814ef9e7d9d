package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.f;

public class Sequence implements j {
	
	private static final af tag = aa.d;
	private static final SequenceDecoder decoder = new SequenceDecoder();

	private ProtocolMessage head;
	private aa items;

	// elements written on encoding
	private aa sequence;
	
	public ProtocolMessage getHead() {
		return this.head;
	}
	
	public int size()
	{
		if ( (items==null)&&(ReportDecoder.getMode()!=null) )
			return 0;
		return items.a_4();
	}
	

	public f getItem(int index) 
	{
		j element = items;
		if (ReportDecoder.getMode()!=null)
		{
			if (items==null)
				throw new ArrayIndexOutOfBoundsException();
			element = items.a(index);
		}
		
		return (f)element;
	}
	
	public Sequence(ProtocolMessage head, aa items)
	{
		String mode=ReportDecoder.getMode();
		
		sequence = null;

		this.head = null;
		this.items = null;

		sequence = new aa();
		
		this.head = head;
		sequence.a(head); 
		if (mode!=null) {
			this.items = items;
			if (items == null) {
				return ;
			}
			sequence.a(items);
		} else {
			items.a(items);
		}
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

	public static SequenceDecoder getDecoder()
	{
		return decoder;
	}
	
	static af getTag()
	{
		return tag;
	}
	
}
