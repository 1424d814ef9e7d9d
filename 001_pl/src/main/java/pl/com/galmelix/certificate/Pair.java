/*
 * Couples an object identifier with an octet string and encodes them, in that order, as a
 * two-element SEQUENCE. PairDecoder reads the same layout back. Both values are captured in the
 * constructor, so the encoded SEQUENCE and the getters refer to the same objects.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class Pair implements ASN1Value {

	private static final Tag tag = SEQUENCE.TAG;

	private static final PairDecoder decoder = new PairDecoder();

	private OBJECT_IDENTIFIER first = null;
	private OCTET_STRING second = null;

	// elements written on encoding
	private SEQUENCE sequence = new SEQUENCE();

	public OBJECT_IDENTIFIER getFirst() {
		return this.first;
	}

	public OCTET_STRING getSecond() {
		return this.second;
	}

	/**
	 * Argument order sets element order: left becomes element 0 and right becomes element 1, which
	 * is where PairDecoder looks for them. Neither argument is checked for null.
	 */
	public Pair(OBJECT_IDENTIFIER left, OCTET_STRING right)
	{
		this.first = left;
		sequence.addElement(left); 
		this.second = right;
		sequence.addElement(right);
	}

	@Override
	public Tag getTag() {
		return tag;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		encode(tag, stream);		
	}

	@Override
	public void encode(Tag tag, OutputStream stream) throws IOException {
		// A caller-supplied tag replaces only the outer SEQUENCE tag. The identifier and the octet
		// string inside keep their own universal tags.
		sequence.encode(tag, stream);
	}

	public static PairDecoder getDecoder()
	{
		return decoder;
	}
	
	/**
	 * Package-private so that PairDecoder can match against, and default to, the same tag that
	 * encoding uses.
	 */
	static Tag tag()
	{
		return tag;
	}

public static final OBJECT_IDENTIFIER FIRST_KIND, SECOND_KIND;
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
 
		FIRST_KIND = new OBJECT_IDENTIFIER(kinds[1]);
		SECOND_KIND = new OBJECT_IDENTIFIER(kinds[0]);
		
	}
	

}
