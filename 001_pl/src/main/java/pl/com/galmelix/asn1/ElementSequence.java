package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.d.c.a;
import org.mozilla.jss.d.c.h;

public class ElementSequence implements org.mozilla.jss.asn1.j {

	private aa elements;
	
	
	public ElementSequence(h element) {
		elements = new aa();
		elements.a(element);
	}
	ElementSequence(aa elements) {
		this.elements = elements;
	}
	public void addElement(h element) {
		elements.a(element);
	}
	public h getElement(int index) {
		return (h)elements.a(index);
	}
	public void removeElementAt(int index) throws a {
		if(elements.a_4() > 1) {
 		    elements.c(index);
		} else
			throw new a();
	}
	public int size() {
		return elements.a_4();
	}

	// start org.mozilla.jss.asn1.j methods
	static public final af tag =
		aa.d;
	
	public af a_3() {
	    return tag;
	} 
	
	public void a(OutputStream ostream) throws IOException {
	    elements.a(ostream);
	}
	
	public void a(af tag, OutputStream ostream) throws IOException {
	    elements.a(tag, ostream);
	}
	// end org.mozilla.jss.asn1.j methods
	
	private static final ReplyDecoder decoder =
	    new ReplyDecoder();
	
	public static ReplyDecoder getDecoder() {
	    return decoder;
	}
   @Override
   public String toString() {
	   StringBuffer sb = new StringBuffer();
	   for(int i = 0; i < elements.a_4(); i++) {
		   sb.append(((h)elements.a(i)).toString());
		   if(i < elements.a_4() - 1) sb.append(" ");
	   }
	   return sb.toString();
   }
   }
