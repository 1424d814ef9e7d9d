package pl.com.galmelix.asn1.choice;

import java.io.CharConversionException;

import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.t;

public class TextValue extends t {

	public static final gc tag = new gc(
			gc.c, 14);
	
	public TextValue(String text) throws CharConversionException {
		super(text);
	}
	
	public TextValue(char[] ka) throws CharConversionException {
		super(ka);
	}
}
