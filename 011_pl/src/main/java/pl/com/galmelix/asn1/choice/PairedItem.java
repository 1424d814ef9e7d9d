package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.xml.XmlNodeBase;

public class PairedItem implements org.mozilla.jss.asn1.j {

	private T head;
	private Choice body;

	private ad container = new ad();
	private static final ai tag = ad.e;

	public PairedItem(T tail, Choice head) {
		int myIndent = TaggedSequenceDecoder.getInitCode();
		container.a(tail);
		container.a(head);
		this.head = tail;
		if (myIndent != 0) {
			XmlNodeBase.setConfig(new XmlNodeBase[2]);
		}
		body = head;
	}

	public T getHead() {
		return head;
	}

	public Choice getBody() {
		return body;
	}

	private static final PairedItemDecoder decoder = new PairedItemDecoder();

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

	public static PairedItemDecoder getDecoder() {
		return decoder;
	}

	static ai getTag() {
		return tag;
	}

}
