package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.i;

public class Pair implements i {
	private ac content = new ac();
	private ValueSequence first;
	private ChoiceValue second;

	private static final ah TAG = ac.e;
	private static final PairDecoder2 DECODER = new PairDecoder2();

	public static PairDecoder2 getDecoder() {
		return DECODER;
	}

	public ChoiceValue getSecond() {
		return second;
	}

	public ValueSequence getFirst() {
		return first;
	}

	public Pair() {
	}

	public Pair(final ValueSequence first, final ChoiceValue second) {
		content.a(first);
		content.a(second);
		this.first = first;
		this.second = second;
	}

	public Pair(final ValueSequence first) {
		content.a(first);
		this.first = first;
	}

	public Pair(final ChoiceValue second) {
		content.a(second);
		this.second = second;
	}

	public ah getTag() {
		return Pair.getTag2();
	}

	static ah getTag2() {
		return TAG;
	}

	public void encode(final OutputStream ostream) throws IOException {
		content.encode(ostream);
	}

	public void encode(final ah tag, final OutputStream ostream) throws IOException {
		content.encode(tag, ostream);
	}
}
