package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.s;

public class Selection implements j {
	public static final int KIND_SIMPLE = 0,
			KIND_HOLDER = 1;
	
	private int kind = -1;
	
	private s simpleValue;
	private Holder holder;
	
	j value = null;
	
	private static final SelectionTemplate template =
			new SelectionTemplate();
	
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

	public Selection(j value) {
		setValue(value);
	}
	
	public Selection(s value) {
		simpleValue = value;
		this.value = value;
		kind = KIND_SIMPLE;
	}
	
	public Selection(Holder value) {
		holder = value;
		this.value = value;
		kind = KIND_HOLDER;
	}
	
	public j getValue() {
		return value;
	}
	
	public int getKind() {
		return kind;
	}
	
	public s getSimpleValue() {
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
	public void setValue(j val) {
		boolean loop = Holder.enabled;
		value = val;
		boolean matched = val instanceof s;
		
		if (!loop) {
			if (matched) {
				simpleValue = (s) val;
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
	public gc a() {
		return value.a();
	}
	
	@Override
	public void a(OutputStream os) throws IOException {
		value.a(os);
	}
	
	@Override
	public void a(gc gc, OutputStream os) throws IOException {
		value.a(gc, os);
	}
}
