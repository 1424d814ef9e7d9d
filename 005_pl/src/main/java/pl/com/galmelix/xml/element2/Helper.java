package pl.com.galmelix.xml.element2;

/**
 * The obfuscator's switch that this package's element classes read (in no part; written from its
 * callers): set, the path every caller takes ordinarily (the children are read and written, the
 * attributes written); a null one would make them read only their first child.
 */
public class Helper {

	/**
	 * The field starts non-null. getToken, getMarker and getMode all return this one field, and
	 * setMarker may set any value, null included.
	 */
	private static String marker = "";

	public static String getToken() {
		return marker;
	}

	public static String getMarker() {
		return marker;
	}

	public static String getMode() {
		return marker;
	}

	public static void setMarker(String value) {
		marker = value;
	}
}
