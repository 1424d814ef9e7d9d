package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.j;

public class Pair implements j {

	private static final af tag = aa.d;

	private static final PairDecoder decoder = new PairDecoder();

	private R first = null;
	private T second = null;

	// elements written on encoding
	private aa sequence = new aa();

	public R getFirst() {
		return this.first;
	}

	public T getSecond() {
		return this.second;
	}

	public Pair(R left, T right)
	{
		this.first = left;
		sequence.a(left); 
		this.second = right;
		sequence.a(right);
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

	public static PairDecoder getDecoder()
	{
		return decoder;
	}
	
	static af getTag()
	{
		return tag;
	}

public static final R FIRST_KIND, SECOND_KIND;
	static {
		String[] kinds = new String[2];
		int count = 0;

		// the identifiers are kept XOR-encoded; every entry after the first is prefixed by its length
		String data = "";
		int segmentLength = '\u0014';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 91;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 7;
					break;
				}
				chars[index] = (char) (chars[index] ^ (16 ^ mask));
				index++;
			} while (index < chars.length);
			kinds[count++] = new String(chars).intern();

			position += segmentLength;
			if (position >= data.length())
				break;
			segmentLength = data.charAt(position);
		}
 
		FIRST_KIND = new R(kinds[1]);
		SECOND_KIND = new R(kinds[0]);
		
	}
	

}
