/*
 * Holds one of two alternatives, an IA5String (KIND_SIMPLE) or a Holder (KIND_HOLDER), and
 * delegates getTag and both encode methods to it, so the encoding adds no wrapper of its own.
 * SelectionTemplate decodes the raw CHOICE and hands the result to the generic constructor, which
 * picks the kind in setValue.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.IA5String;

public class Selection implements ASN1Value {
	public static final int KIND_SIMPLE = 0,
			KIND_HOLDER = 1;
	
	/**
	 * Each constructor that returns normally sets this to KIND_SIMPLE or KIND_HOLDER; -1 is only
	 * the initial value.
	 */
	private int kind = -1;
	
	private IA5String simpleValue;
	private Holder holder;
	
	ASN1Value value = null;
	
	private static final SelectionTemplate template =
			new SelectionTemplate();
	
	/**
	 * Text of the IllegalArgumentException thrown by setValue.
	 */
	private static final String message;

	static {
		char[] chars = ""
				.toCharArray();
		int i = 0;
		// each character is XORed with a key repeating every five positions
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 26;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 9;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		message = new String(chars).intern();
	}

	public Selection(ASN1Value value) {
		setValue(value);
	}
	
	public Selection(IA5String value) {
		simpleValue = value;
		this.value = value;
		kind = KIND_SIMPLE;
	}
	
	public Selection(Holder value) {
		holder = value;
		this.value = value;
		kind = KIND_HOLDER;
	}
	
	public ASN1Value getValue() {
		return value;
	}
	
	public int getKind() {
		return kind;
	}
	
	public IA5String getSimpleValue() {
		return simpleValue;
	}
	
	public Holder getHolder() {
		return holder;
	}
	
	public static SelectionTemplate getTemplate() {
		return template;
	}
	
	/**Specifies which kind of value will be set.
	 * 
	 * @param val
	 */
	public void setValue(ASN1Value val) {
		// The value field is assigned before the type check, so a rejected argument still replaces
		// it. With Holder.enabled false, an IA5String gives KIND_SIMPLE, a Holder gives
		// KIND_HOLDER, and anything else throws IllegalArgumentException.
		boolean loop = Holder.enabled;
		value = val;
		boolean matched = val instanceof IA5String;
		
		if (!loop) {
			if (matched) {
				simpleValue = (IA5String) val;
				kind = KIND_SIMPLE;
				if (!loop) return;
			}
			matched = val instanceof Holder;
		}
		if (matched) {
			holder = (Holder) val;
			kind = KIND_HOLDER;
			if (!loop) return;
		}
		
		throw new IllegalArgumentException(message);
	}
	
	@Override
	public Tag getTag() {
		return value.getTag();
	}
	
	@Override
	public void encode(OutputStream os) throws IOException {
		value.encode(os);
	}
	
	@Override
	public void encode(Tag gc, OutputStream os) throws IOException {
		value.encode(gc, os);
	}
}
