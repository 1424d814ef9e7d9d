package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

/**
 * Decodes either alternative of the choice by trying the registered factories against the incoming
 * tag.
 */
public class TypeRegistry implements h {
	public TypeRegistry() {
		types = new r();
		types.a(V.d());
		types.a(Fallback.getFactory());
	}

	public boolean a(ai tag) {
		return types.a(tag);
	}

	public j a(InputStream inputstream)
			throws IOException, InvalidBERException {
		// The decoded result is unwrapped to the concrete chosen value.
		return ((q) types.a(inputstream)).a_4();
	}

	public j a(ai tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		// The tag is ignored since the choice is identified by the tag read from the stream.
		return a(inputstream);
	}

	public static void setFlag(int i) {
		flag = i;
	}

	public static int getFlag() {
		return flag;
	}

	private r types;
	private static int flag;

	static {
		// Returns 109 while the flag is zero, so the static block sets the flag to 104 on class
		// load.
		if (resolveCode() != 0) {
			setFlag(104);
		}
	}
	
	public static int resolveCode() {
		return (getFlag() != 0) ? 0 : 109;
	}
}
