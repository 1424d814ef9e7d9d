package pl.com.galmelix.asn1.envelope;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

public class WrappedSequence implements ASN1Value {

	private static int[] states;
	private CHOICE sequence;
	private Envelope payload;

	public WrappedSequence(Envelope e) {
		this.payload = e;
		sequence = new CHOICE(new Tag(0L), e);
	}

	@Override
	public Tag getTag() {
		return sequence.getTag();
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		sequence.encode(os);
	}

	@Override
	public void encode(Tag type, OutputStream os) throws IOException {
		encode(os);
	}

	@Override
	public String toString() {
		int[] current = getStates();
		StringBuilder sb = new StringBuilder();
		sb.append(strings[2]);
		if (current != null && sequence != null) {
			sb.append(strings[3]);
			sb.append(sequence);
			sb.append(strings[4]);
		}
		if (payload != null) {
			sb.append(strings[0]);
			sb.append(payload);
		}
		sb.append(strings[1]);
		return sb.toString();
	}

	public Envelope getPayload() {
		return payload;
	}

	public static void setStates(int[] states) {
		WrappedSequence.states = states;
	}

	public static int[] getStates() {
		return states;
	}

	private static final String[] strings;
	// decodes the xor-masked, length-prefixed string table
	static {
		setStates(new int[4]);
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int length = data.length();
		int seed = 20;
		int chunk = '\u0007';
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
					mask = 82;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 28;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 95;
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
			chunk = '\u0007';
			pos = -1;
			seed = 25;
			second = true;
		}
		strings = decoded;
	}
}
