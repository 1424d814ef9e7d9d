package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class TaggedSequence implements org.mozilla.jss.asn1.j {

	private T head;
	private ad body;
	private ad container = new ad();
	private static final ai tag = ad.e;

	public TaggedSequence(T tail, ad head) {
		container.a(tail);
		container.a(head);
		this.head = tail;
		body = head;
	}

	public T getHead() {
		return head;
	}

	public ad getBody() {
		return body;
	}

	public PairedItem[] getEntries() {
		int myIndent = TaggedSequenceDecoder.getInitCode();
		if (myIndent == 0) {
			if (body == null || body.a_4() <= 0) {
				return null;
			}
		}
		PairedItem[] list = new PairedItem[body.a_4()];
		for (int i = 0; i < list.length; i++) {
			if (myIndent != 0) {
				return list;
			}
			list[i] = (PairedItem) body.a(i);
		}
		return list;
	}

	private static final TaggedSequenceDecoder decoder = new TaggedSequenceDecoder();

	@Override
	public ai a_3() {
		return tag;
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		container.a(ostream);
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		container.a(tag, ostream);
	}

	public static TaggedSequenceDecoder getDecoder() {
		return decoder;
	}

	static ai getTag() {
		return tag;
	}

}
