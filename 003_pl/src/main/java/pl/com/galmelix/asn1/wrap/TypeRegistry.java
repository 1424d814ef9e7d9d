/*
 * Decodes a CHOICE of OCTET STRING or ResultSequence and wraps the chosen value in a
 * ChoiceWrapper; a static integer flag is also set during class loading.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

import pl.com.galmelix.asn1.codec.ResultSequence;

public class TypeRegistry implements ASN1Template {
	public TypeRegistry() {
		types = new CHOICE.Template();
		types.addElement(OCTET_STRING.getTemplate());
		types.addElement(ResultSequence.getTemplate());
	}

	public boolean tagMatch(Tag tag) {
		return types.tagMatch(tag);
	}

	public ASN1Value decode(InputStream inputstream)
			throws IOException, InvalidBERException {
		// The chosen value is wrapped, as every caller reads a ChoiceWrapper.
		return new ChoiceWrapper(((CHOICE) types.decode(inputstream)).getValue());
	}

	public ASN1Value decode(Tag tag, InputStream inputstream)
			throws IOException, InvalidBERException {
		// The tag argument is ignored, since a CHOICE takes its tag from whichever alternative is
		// read.
		return decode(inputstream);
	}

	public static void setFlag(int i) {
		flag = i;
	}

	public static int getFlag() {
		return flag;
	}

	private CHOICE.Template types;
	private static int flag;

	static {
		// At class load flag is still 0, so resolveCode returns 109 and flag becomes 104;
		// afterwards resolveCode returns 0 until setFlag(0) is called.
		if (resolveCode() != 0) {
			setFlag(104);
		}
	}
	
	public static int resolveCode() {
		return (getFlag() != 0) ? 0 : 109;
	}
}
