package pl.com.galmelix.xml.element5;

/**
 * The obfuscator's switch that {@link XmlRequest} tests (in no part; written from its caller): unset, as
 * it stands, the element takes its ordinary path.
 */
public class Segment {

	/**
	 * Private and never assigned in this class, so getMarker always returns null.
	 */
	private static String marker;

	public static String getMarker() {
		return marker;
	}
}
