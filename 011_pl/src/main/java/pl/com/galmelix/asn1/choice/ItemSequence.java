package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

public class ItemSequence implements org.mozilla.jss.asn1.j {

	private ChoiceValue choice;
	private ad elements;

	private ad container = new ad();
	private static final ai tag = ad.e;

	public ItemSequence(ChoiceValue entry, ad items) {
		container.a(entry);
		container.a(items);
		choice = entry;
		elements = items;
	}

	public ad getElements() {
		return elements;
	}

	public void setElements(ad ads) {
		elements = ads;
	}

	public ChoiceValue getChoice() {
		return choice;
	}

	public void setChoice(ChoiceValue entry) {
		choice = entry;
	}

	public ay[] getItems() {
		int myIndent = TaggedSequenceDecoder.getInitCode();
		ay[] list = new ay[elements.a_4()];

		for (int i = 0; i < list.length; i++) {
			if (myIndent == 0) {
				list[i] = (ay) elements.a(i);
			}
			if (myIndent != 0) {
				return list;
			}
		}
		return list;
	}

	private static final ItemSequenceDecoder decoder = new ItemSequenceDecoder();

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

	public static ItemSequenceDecoder getDecoder() {
		return decoder;
	}

	static ai getTag() {
		return tag;
	}

}
