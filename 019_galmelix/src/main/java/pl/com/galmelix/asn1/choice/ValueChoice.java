/*
 * Holds one of four string alternatives (IA5String, TextValue, BMPString or UTF8String), records
 * which one in kind, and delegates getTag, toString and both encode methods to the held value, so
 * its encoding is just that string. The typed constructors set the kind directly. The generic
 * constructor, which ValueChoiceTemplate uses after decoding, detects the kind through setValue.
 * Pairing uses an instance as its key.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.UTF8String;

/**This class implements a choice for an attribute value.
 * 
 * <pre>
 * value ::= CHOICE {
 * 		simpleValue s, -- 1
 * 		textValue TextValue, -- 2
 * 		rangeValue r, -- 3
 * 		wideValue w -- 4
 * 		}
 * </pre>
 *
 */
public class ValueChoice implements ASN1Value {
	
	/**
	 * Numbered from 0, while the CHOICE comment counts from 1, so kind 0 is the first alternative.
	 */
	public static final int KIND_FIRST = 0,
			KIND_SECOND = 1,
			KIND_THIRD = 2,
			KIND_FOURTH = 3;
	
	private int kind = -1;
	
	private IA5String simpleValue;
	private TextValue textValue;
	private BMPString rangeValue;
	private UTF8String wideValue;
	
	/**
	 * Package-private; refers to the same object as whichever typed field is set.
	 */
	ASN1Value value = null;
	
	private static final ValueChoiceTemplate template =
			new ValueChoiceTemplate();
	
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
				key = 127;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 64;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 42;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		message = new String(chars).intern();
	}

	public BMPString getRangeValue() {
		return rangeValue;
	}

	public IA5String getSimpleValue() {
		return simpleValue;
	}

	public UTF8String getWideValue() {
		return wideValue;
	}

	public TextValue getTextValue() {
		return textValue;
	}

	public ASN1Value getValue() {
		return value;
	}
	
	public int getKind() {
		return kind;
	}
	
	public static ValueChoiceTemplate getTemplate() {
		return template;
	}
	
	/**
	 * Only this constructor depends on Holder.enabled, through setValue; the typed constructors
	 * below ignore it.
	 */
	public ValueChoice(ASN1Value value) {
		setValue(value);
	}
	
	public ValueChoice(IA5String value) {
		simpleValue = value;
		this.value = value;
		kind = KIND_FIRST;
	}
	
	public ValueChoice(TextValue value) {
		textValue = value;
		this.value = value;
		kind = KIND_SECOND;
	}
	
	public ValueChoice(BMPString value) {
		rangeValue = value;
		this.value = value;
		kind = KIND_THIRD;
	}
	
	public ValueChoice(UTF8String value) {
		wideValue = value;
		this.value = value;
		kind = KIND_FOURTH;
	}
	
	/**Specifies which kind of value will be set.
	 * 
	 * @param val
	 */
	public void setValue(ASN1Value val) {
		// The type tests run in the order IA5String, TextValue, UTF8String, BMPString, so a
		// UTF8String gets KIND_FOURTH (3) and a BMPString KIND_THIRD (2), which is not the order
		// of the constants. With Holder.enabled false, any type outside these four throws
		// IllegalArgumentException, and value has already been overwritten by then.
		boolean loop = Holder.enabled;
		value = val;
		boolean matched = val instanceof IA5String;
		
		if (!loop) {
			if (matched) {
				simpleValue = (IA5String) val;
				kind = KIND_FIRST;
				if (!loop) return;
			}
			matched = val instanceof TextValue;
		}
		if (!loop) {
			if (matched) {
				textValue = (TextValue) val;
				kind = KIND_SECOND;
				if (!loop) return;
			}
			matched = val instanceof UTF8String;
		}
		if (!loop) {
			if (matched) {
				wideValue = (UTF8String) val;
				kind = KIND_FOURTH;
				if (!loop) return;
			}
			matched = val instanceof BMPString;
		}
		if (matched) {
			rangeValue = (BMPString) val;
			kind = KIND_THIRD;
			if (!loop) return;
		}
		
		throw new IllegalArgumentException(message);
	}
	
	@Override
	public String toString() {
		return value.toString();
	}
	
	public Tag getTag() {
		return value.getTag();
	}
	
	public void encode(OutputStream os) throws IOException {
		value.encode(os);
	}
	
	public void encode(Tag gc, OutputStream os) throws IOException {
		value.encode(gc, os);
	}
}
