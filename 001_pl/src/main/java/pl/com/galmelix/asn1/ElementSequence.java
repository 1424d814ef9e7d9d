/*
 * Holds an ASN.1 SEQUENCE of DirectoryString values and writes it as a SEQUENCE. The public
 * constructor starts the list with one element, addElement appends, and removeElementAt refuses to
 * drop the last one, so a list built through the public methods never becomes empty. toString
 * joins each element's text with single spaces.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkix.primitive.TooFewElementsException;
import org.mozilla.jss.pkix.primitive.DirectoryString;

public class ElementSequence implements org.mozilla.jss.asn1.ASN1Value {

	private SEQUENCE elements;
	
	
	public ElementSequence(DirectoryString element) {
		elements = new SEQUENCE();
		elements.addElement(element);
	}
	/**
	 * Wraps the given SEQUENCE as is, with no check of its size or element types. getElement and
	 * toString cast each element to DirectoryString and throw ClassCastException for anything
	 * else.
	 */
	ElementSequence(SEQUENCE elements) {
		this.elements = elements;
	}
	public void addElement(DirectoryString element) {
		elements.addElement(element);
	}
	public DirectoryString getElement(int index) {
		return (DirectoryString)elements.elementAt(index);
	}
	/**
	 * Only the count is checked: with two elements one removal leaves one, and the next call
	 * throws TooFewElementsException whatever index is given.
	 */
	public void removeElementAt(int index) throws TooFewElementsException {
		if(elements.size() > 1) {
 		    elements.removeElementAt(index);
		} else
			throw new TooFewElementsException();
	}
	public int size() {
		return elements.size();
	}

	// start org.mozilla.jss.asn1.ASN1Value methods
	static public final Tag tag =
		SEQUENCE.TAG;
	
	public Tag getTag() {
	    return tag;
	} 
	
	public void encode(OutputStream ostream) throws IOException {
	    elements.encode(ostream);
	}
	
	public void encode(Tag tag, OutputStream ostream) throws IOException {
	    elements.encode(tag, ostream);
	}
	// end org.mozilla.jss.asn1.ASN1Value methods
	
	private static final ReplyDecoder decoder =
	    new ReplyDecoder();
	
	public static ReplyDecoder getDecoder() {
	    return decoder;
	}
   @Override
   public String toString() {
	   StringBuffer sb = new StringBuffer();
	   for(int i = 0; i < elements.size(); i++) {
		   sb.append(((DirectoryString)elements.elementAt(i)).toString());
		   // Adds a separator after every element but the last, so three elements with texts a, b
		   // and c give "a b c".
		   if(i < elements.size() - 1) sb.append(" ");
	   }
	   return sb.toString();
   }
   }
