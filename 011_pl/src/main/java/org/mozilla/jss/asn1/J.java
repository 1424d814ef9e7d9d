/*
 * Supplies the overrides of C: the tag reported and accepted is B.d, b() returns a new av built
 * with null, character data becomes a new B, and c() returns the string set once in the static
 * block.
 */
package org.mozilla.jss.asn1;

import java.io.CharConversionException;

public class J extends C implements h {

	private static final String a;
	static {
		// decodes the type name
		char[] chars = "".toCharArray();
		int pos = 0;
		do {
			int key;
			switch (pos % 7) {
			case 0:
				key = 91;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 16;
				break;
			case 4:
				key = 121;
				break;
			case 5:
				key = 105;
				break;
			default:
				key = 13;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (26 ^ key));
			pos++;
		} while (pos < chars.length);
		a = new String(chars).intern();
	}

	@Override
	protected ai a() {
		return B.d;
	}

	@Override
	public boolean a(ai tag) {
		// Accepts only a tag equal to B.d, the same value a() reports.
		return B.d.equals(tag);
	}

	@Override
	protected t b() {
		return new av(null);
	}

	@Override
	protected u a(char[] data) throws CharConversionException {
		return new B(data);
	}

	@Override
	protected String c() {
		return a;
	}
}
