package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class TypeValuePair implements org.mozilla.jss.asn1.j {

	public static final T PRIMARY_TYPE;
	public static final T SECONDARY_TYPE;

	private T type = null;
	private V value = null;

	private ad encoder = new ad();

	private static final ai tag;
	private static final TypeCodec codec;

	static {

		String[] s = new String[2];
		int i = 0;

		String data = "";
		int length = "".length();
		int segment = 20;
		int key = 102;
		int pos = -1;

		while (true) {

			pos++;
			char[] chars = data.substring(pos, pos + segment).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 109;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 104;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 50;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			s[i++] = new String(chars).intern();

			if ((pos += segment) < length) {
				segment = data.charAt(pos);
				continue;
			}

			break;
		}

		PRIMARY_TYPE = new T(s[1]);
		SECONDARY_TYPE = new T(s[0]);
		tag = ad.e;
		codec = new TypeCodec();
	}

	public T getType() {
		return this.type;
	}

	public V getValue() {
		return this.value;
	}

	public TypeValuePair(T type, V value) {
		encoder.a(this.type = type);
		encoder.a(this.value = value);
	}

	@Override
	public ai a_3() {
		return TypeValuePair.tag;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(TypeValuePair.tag, ostream);

	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		encoder.a(tag, ostream);
	}

	public static TypeCodec getCodec() {
		return TypeValuePair.codec;
	}

	static ai getTag() {
		return TypeValuePair.tag;
	}

}
