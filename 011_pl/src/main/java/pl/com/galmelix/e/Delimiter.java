package pl.com.galmelix.e;

// The obfuscator's switch that ByteLineInputStream tests and Holder carries (in no part): unset, a
// line is read on its ordinary path.
class Delimiter {
	/**
	 * Nothing in this class assigns it, so getMarker returns null and a line is read on its
	 * ordinary path.
	 */
	private static String marker;

	static String getMarker() {
		return marker;
	}
}
