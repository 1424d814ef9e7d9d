package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

public class ChoiceWrapper implements j {
	/**
	 * The value's own tag selects the branch, and any tag other than the two handled ones is
	 * refused.
	 */
	public ChoiceWrapper(j value) {
		if (value.a_3().equals(V.a))
			primary = (V) value;
		else if (value.a_3().equals(ad.e))
			fallback = (Fallback) value;
		else
			throw new IllegalArgumentException();
	}

	public ai a_3() {
		return getValue().a_3();
	}

	public void a(OutputStream outputstream)
			throws IOException {
		getValue().a(outputstream);
	}

	/**
	 * The tag argument is ignored: a choice is always written under its chosen alternative's own
	 * tag.
	 */
	public void a(ai tag, OutputStream outputstream)
			throws IOException {
		a(outputstream);
	}

	/**
	 * Exactly one branch is set by the constructor, so this never returns null.
	 */
	public j getValue() {
		if (primary == null)
			return fallback;
		else
			return primary;
	}

	public static TypeRegistry getFactory() {
		return factory;
	}

	private V primary;
	private Fallback fallback;
	private static final TypeRegistry factory = new TypeRegistry();
}
