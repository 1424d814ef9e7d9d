package pl.com.galmelix.crypto.library.json;

/**
 * The obfuscator's switch that the JSON parameter parser tests; set (not null), it takes its
 * ordinary path.
 */
public class RenewStep {

	private static String marker = "";

	public static String getMarker() {
		return marker;
	}

	/**
	 * Passing null here makes the parser's test take its other path.
	 */
	public static void setMarker(String marker) {
		RenewStep.marker = marker;
	}
}
