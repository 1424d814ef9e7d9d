package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.asn1.s;
import org.mozilla.jss.asn1.w;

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
public class ValueChoice implements j {
	
	public static final int KIND_FIRST = 0,
			KIND_SECOND = 1,
			KIND_THIRD = 2,
			KIND_FOURTH = 3;
	
	private int kind = -1;
	
	private s simpleValue;
	private TextValue textValue;
	private r rangeValue;
	private w wideValue;
	
	j value = null;
	
	private static final ValueChoiceTemplate template =
			new ValueChoiceTemplate();
	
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

	public r getRangeValue() {
		return rangeValue;
	}

	public s getSimpleValue() {
		return simpleValue;
	}

	public w getWideValue() {
		return wideValue;
	}

	public TextValue getTextValue() {
		return textValue;
	}

	public j getValue() {
		return value;
	}
	
	public int getKind() {
		return kind;
	}
	
	public static ValueChoiceTemplate getTemplate() {
		return template;
	}
	
	public ValueChoice(j value) {
		setValue(value);
	}
	
	public ValueChoice(s value) {
		simpleValue = value;
		this.value = value;
		kind = KIND_FIRST;
	}
	
	public ValueChoice(TextValue value) {
		textValue = value;
		this.value = value;
		kind = KIND_SECOND;
	}
	
	public ValueChoice(r value) {
		rangeValue = value;
		this.value = value;
		kind = KIND_THIRD;
	}
	
	public ValueChoice(w value) {
		wideValue = value;
		this.value = value;
		kind = KIND_FOURTH;
	}
	
	/**Specifies which kind of value will be set.
	 * 
	 * @param val
	 */
	public void setValue(j val) {
		boolean loop = Holder.enabled;
		value = val;
		boolean matched = val instanceof s;
		
		if (!loop) {
			if (matched) {
				simpleValue = (s) val;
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
			matched = val instanceof w;
		}
		if (!loop) {
			if (matched) {
				wideValue = (w) val;
				kind = KIND_FOURTH;
				if (!loop) return;
			}
			matched = val instanceof r;
		}
		if (matched) {
			rangeValue = (r) val;
			kind = KIND_THIRD;
			if (!loop) return;
		}
		
		throw new IllegalArgumentException(message);
	}
	
	@Override
	public String toString() {
		return value.toString();
	}
	
	public gc a() {
		return value.a();
	}
	
	public void a(OutputStream os) throws IOException {
		value.a(os);
	}
	
	public void a(gc gc, OutputStream os) throws IOException {
		value.a(gc, os);
	}
}
