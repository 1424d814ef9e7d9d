package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.fb;
import org.mozilla.jss.asn1.gb;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.lc;
import org.mozilla.jss.d.c.l;

/**
 * Decodes a ChoiceValue2 from whichever of the two registered alternatives the builder matches.
 */
public class ChoiceValueTemplate implements h {
	private gb builder;

	public ChoiceValueTemplate() {
		super();
		this.builder = new gb();
		this.builder.a(l.m());
		this.builder.a(lc.a_4());
	}

	public boolean a(gc tag) {
		return this.builder.a(tag);
	}

	public j a(InputStream ins) throws IOException, InvalidBERException {
		fb elemChoice = (fb) this.builder.a(ins);
		ChoiceValue2 elem = new ChoiceValue2((j) elemChoice.a_3());
		return elem;
	}

	/**
	 * The implicit tag is ignored; decoding always goes by the alternative's own tag.
	 */
	public j a(gc tag, InputStream ins) throws IOException,
			InvalidBERException {
		return this.a(ins);
	}

}
