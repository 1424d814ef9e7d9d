/*
 * Subclasses PrintableString so ValueChoice can tell this alternative apart by type; both
 * constructors pass their input straight to PrintableString, which may throw
 * CharConversionException.
 */
package pl.com.galmelix.asn1.choice;

import java.io.CharConversionException;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.PrintableString;

public class TextValue extends PrintableString {

	public static final Tag tag = new Tag(
			Tag.UNIVERSAL, 14);
	
	public TextValue(String text) throws CharConversionException {
		super(text);
	}
	
	public TextValue(char[] ka) throws CharConversionException {
		super(ka);
	}
}
