package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.util.ByteArrayUtil;

public class KeyedPair implements org.mozilla.jss.asn1.j {

	private org.mozilla.jss.d.c.d key = null;
	private V first = null;
	private V second = null;
	private ay extra = null;

	private ad encoder = new ad();

	private static final ai tag;
	private static final PairCodec codec;
	private static final String[] strings;

	static {

		String[] s = new String[4];
		int i = 0;

		String data = "";
		int length = "".length();
		int segment = 13;
		int key = 44;
		boolean last = false;
		int pos = -1;

		while (true) {

			pos++;
			char[] chars = data.substring(pos, pos + segment).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 10;
					break;
				case 4:
					mask = 104;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 4;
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

			if (last) {
				break;
			}

			data = "";
			length = "".length();
			segment = 11;
			pos = -1;
			key = 12;
			last = true;
		}

		strings = s;
		tag = ad.e;
		codec = new PairCodec();
	}

	public org.mozilla.jss.d.c.d getKey() {
		return this.key;
	}

	public V getFirst() {
		return this.first;
	}

	public V getSecond() {
		return this.second;
	}

	public ay getExtra() {
		return this.extra;
	}

	public KeyedPair(org.mozilla.jss.d.c.d key, V first, V second, ay extra) {
		encoder.a(this.key = key);
		encoder.a(this.first = first);
		encoder.a(this.second = second);
		encoder.a(this.extra = extra);
	}

	@Override
	public String toString() {

		try {

			return new StringBuilder().append(strings[2])
					.append(getKey().a_4().b()).append(strings[1])
					.append(ByteArrayUtil.toHexString(first.a_4()))
					.append(strings[3])
					.append(ByteArrayUtil.toHexString(second.a_4()))
					.append(strings[0]).append(extra.toString()).toString();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return "";

	}

	@Override
	public ai a_3() {
		return KeyedPair.tag;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(KeyedPair.tag, ostream);

	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		encoder.a(tag, ostream);
	}

	public static PairCodec getCodec() {
		return KeyedPair.codec;
	}

	static ai getTag() {
		return KeyedPair.tag;
	}

}
