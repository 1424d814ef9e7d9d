package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * The text styles of the certificate and signature reports: their field names are set in bold.
 */
public final class TextStyle {

	/**
	 * This one instance is shared by every report, so it must not be changed in place.
	 */
	public static final HTMLTextAttributes LABEL = new HTMLTextAttributes(true);

	/**
	 * A private constructor: the class only holds constants.
	 */
	private TextStyle() {
	}
}
