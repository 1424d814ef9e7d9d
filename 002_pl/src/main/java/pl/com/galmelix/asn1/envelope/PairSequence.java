package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Value;

public class PairSequence implements ASN1Value {

	private SEQUENCE elements = new SEQUENCE();
	public static final Tag tag;
	private static final PairSequenceDecoder factory;
	private GeneralizedTime first;
	private GeneralizedTime second;

	public GeneralizedTime getFirst() {
		return first;
	}

	public GeneralizedTime getSecond() {
		return second;
	}

	public PairSequence(GeneralizedTime first, GeneralizedTime second) {
		elements = new SEQUENCE();
		this.second = second;
		this.first = first;
		elements.addElement(first);
		elements.addElement(second);
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		elements.encode(os);
	}

	@Override
	public void encode(Tag type, OutputStream os) throws IOException {
		elements.encode(type, os);
	}

	@Override
	public Tag getTag() {
		return tag;
	}


	public static PairSequenceDecoder getFactory() {
		return factory;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int[] states = WrappedSequence.getStates();
		sb.append(strings[2]);
		GeneralizedTime checked = first;
		if (states != null) {
			if (first != null) {
				sb.append(strings[0]);
				sb.append(first);
				sb.append(strings[3]);
			}
			checked = second;
		}
		if (checked != null) {
			sb.append(strings[1]);
			sb.append(second);
		}
		sb.append(strings[4]);
		return sb.toString();
	}

	private static final String[] strings;
	// decodes the xor-masked, length-prefixed string table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		int seed = 48;
		int chunk = '\u000e';
		int pos = -1;
		boolean second = false;
		while (true) {
			pos++;
			char[] temp = data.substring(pos, pos + chunk).toCharArray();
			int size = 0;
			do {
				int mask;
				switch (size % 7) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 102;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 23;
					break;
				default:
					mask = 36;
				}
				temp[size] = (char) (temp[size] ^ (seed ^ mask));
				size++;
			} while (size < temp.length);

			decoded[count++] = new String(temp).intern();
			pos += chunk;
			if (pos < length) {
				chunk = data.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			data = "";
			length = data.length();
			chunk = '\u0002';
			pos = -1;
			seed = 74;
			second = true;
		}
		strings = decoded;
		tag = SEQUENCE.TAG;
		factory = new PairSequenceDecoder();
	}
}
